package data.type;

import java.io.Serializable;

/**
 * A row of Values. A Value is itself a one-column tuple, so a single value can be passed wherever
 * a tuple is expected.
 */
public interface Tuple extends Comparable<Tuple>, Serializable, Cloneable,
		Iterable<Value>
{
	/**
	 * Get the number of columns (i.e. number of {@link Value} elements inside this tuple)
	 * @return the length of the tuple
	 */
	public int size();

	/**
	 * Return the {@link Value} stored in the specified column
	 * 
	 * @param column
	 *            the column index, zero-based
	 * @return the {@link Value} stored in the given column
	 */
	public Value getValue(int column);

	/**
	 * Updates the tuple to contain the input value in the given column
	 * 
	 * @param column
	 *            the column index, zero based
	 * @param value
	 *            the new contents of the tuple
	 */
	public void setValue(int column, Value value);

	/**
	 * Appends a new value to the end of the tuple
	 * @param value the new value
	 */
	public void addValue(Value value);

	/**
	 * Removes the value from the specified column and returns it
	 * 
	 * @param column
	 *            the column index, zero based
	 * @return the Value that was contained in the given column
	 */
	public Value removeValue(int column);

	/**
	 * Creates a deep copy of the tuple and returns it
	 * @return a copy of the current tuple. The copy is independent from the current object: Changing its contents will
	 * not be reflected in the clone and vice-versa.
	 */
	public Tuple clone();
}
