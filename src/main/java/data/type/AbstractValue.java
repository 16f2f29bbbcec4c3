package data.type;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Abstract implementation of value. All subclasses must implement the clone
 * method. The tuple methods treat the value as a tuple with a single column;
 * adding or removing columns is not supported.
 * 
 * 
 */
public abstract class AbstractValue implements Value {
	@Override
	public abstract Value clone();

	/**
	 * The string representation of this value, or null if the value is null.
	 * The getString() method should be used in any code that requires
	 * the result.
	 */
	@Override
	public String toString() {
		return isNull()?null:getObject().toString();
	}
	
	/**
	 * Indicates whether the argument is equal to this. Values are equal if 
	 * they are of the same type and have the same value. A null value is equal 
	 * to a null value of the same type. Null values of different types are
	 * not equal. If the argument is a different kind of
	 * object(i.e., not a kind of Value) equality fails.
	 *
	 * @param o The value being compared to this with
	 * @return true if this and the argument are equal, false otherwise
	 */
	@Override
	public boolean equals(Object o) {
		// Any non-Value is unequal, and the types must match, so a DateValue never equals a
		// LongValue with the same millisecond count.
		if(!(o instanceof Value))
			return false;
		Value v = (Value)o;
		if (v.getType()!=getType()) 
			return false;
		return isNull()?v.isNull():getObject().equals(v.getObject());
	}

	@Override
	public int hashCode() {
		// All null values hash to 0. This agrees with equals, where null values of one type are
		// equal.
		return isNull()?0:getObject().hashCode();
	} 
	
	/**
	 * All tuple capabilities are implemented using the reference this to
	 * represent the single column of the tuple.
     */

	@Override
	public void addValue(Value value) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Value getValue(int column) {
		// Only column 0 exists, and the value itself stands for that column.
		if (column!=0)
			throw new IndexOutOfBoundsException();
		return this;
	}

	@Override
	public Value removeValue(int column) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int size() {
		return 1;
	}
	
	/**
	 * Iterates over the single column of this value, which is the value itself.
	 */
	@Override
	public Iterator<Value> iterator() {
		final Value v = this;
		return new Iterator<Value>() {
			// Yields this value exactly once, then reports no more elements.
			boolean hasNext = true;
			@Override
			public boolean hasNext() {
				return hasNext;
			}

			@Override
			public Value next() {
				if(!hasNext())
					throw new NoSuchElementException();
				hasNext = false;
				return v;
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

}
