package data.type;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * This is a generic tuple implementation that can be extended to enhance
 * performance as necessary. Tuple size is infinitely increasable. To 
 * minimize space, the array is initialized as per the input parameters and 
 * expanded as necessary by copying, one record at a time.
 * 
 */

public class GenericTuple implements Tuple {

	private static final long serialVersionUID = 3863170285219702060L;
	
	protected Value[] values;
	protected int size;	
	
	/**
	 * Initialize an empty tuple with room for one column should addValue()
	 * be called.
	 */
	public GenericTuple() {
		// Capacity is 1 with size 0, so the first addValue fills the slot without copying.
		values = new Value[1];
		size = 0;
	}
	
	/**
	 * Initialize the tuple with initial empty capacity of initialCapacity.
	 * 
	 * @param initialCapacity The initial capacity of the tuple.
	 */
	public GenericTuple(int initialCapacity) {
		// A capacity of 0 is allowed. The first addValue grows the array to length 1.
		values = new Value[initialCapacity];
		size = 0;
	}

	/**
	 * Initialize the tuple with the values provided. This constructor accepts
	 * list instances
	 * 
	 * @param values The values to be added to the tuple
	 */
	public GenericTuple(List<Value> values) {
		this.values = new Value[values.size()];
		for(int i=0; i<values.size(); i++) {
			this.values[i] = values.get(i);
		}
		this.size = values.size();
	}

	/**
	 * Initialize the tuple with the values provided. This constructor accepts
	 * arrays.
	 * 
	 * @param values The values to be added to the tuple
	 */
	public GenericTuple(Value[] values) {
		if(values==null)
			throw new NullPointerException();
		// The caller's array is kept, not copied, so later writes to it show through this tuple.
		this.values = values;
		this.size = values.length;
	}
	
	/**
	 * Initialize the tuple with the value provided. This constructor may be
	 * used with Objects that are subClasses of Value.
	 * 
	 * @param value1 The value to be added to the tuple
	 */
	public GenericTuple(Value value1) {
		if(value1==null)
			throw new NullPointerException();
		values = new Value[1];
		
		values[0]= value1;
		
		this.size = 1;
	}
	
	/**
	 * Initialize the tuple with the values provided. This constructor may be
	 * used with Objects that are subClasses of Value.
	 * 
	 * @param value1 The first value to be added to the tuple
	 * @param value2 The second value to be added to the tuple
	 */
	public GenericTuple(Value value1,Value value2) {
		if(value1==null || value2==null)
			throw new NullPointerException();
		values = new Value[2];
		
		values[0]= value1;
		values[1]= value2;
		
		this.size = 2;
	}
	
	/**
	 * Initialize the tuple with the values provided. This constructor may be
	 * used with Objects that are subClasses of Value.
	 * 
	 * @param value1 The first value to be added to the tuple
	 * @param value2 The second value to be added to the tuple
	 * @param value3 The third value to be added to the tuple
	 */
	public GenericTuple(Value value1,Value value2,Value value3) {
		if(value1==null || value2==null || value3==null)
			throw new NullPointerException();
		values = new Value[3];
		
		values[0]= value1;
		values[1]= value2;
		values[2]= value3;
		
		this.size = 3;
	}

	@Override
	public int size() {
		return size;
	}

	@Override
	public Value getValue(int column) {
		// Valid columns are 0..size-1, so an empty tuple rejects every column.
		if(0<=column && column <= size-1)
			return values[column];		
		throw new IndexOutOfBoundsException();
	}

	@Override
	public void setValue(int column, Value value) {
		if(value==null)
			throw new IllegalArgumentException();
		if(0<=column && column <= size-1)
			values[column] = value;
		else
			throw new IndexOutOfBoundsException();		
	}

	/**
	 * Permits addition by single value method.
	 * 
	 * @param value An object that is a (sub-)class of Value to be added to the tuple
	 */
	@Override
	public void addValue(Value value) {
		// The array grows by exactly one slot per call, so n additions past capacity copy it n
		// times.
		if(size==values.length) {
			Value[] newValues = new Value[size+1];
			System.arraycopy(values, 0, newValues, 0, size);
			values = newValues;
		}
		values[size] = value;
		size++;		
	}

	@Override
	public Value removeValue(int column) {
		if(0<=column && column<=size-1) {
			Value result = values[column];
			// Shifts the tail left over the removed slot, e.g. removing column 1 of size 4 moves
			// columns 2 and 3 down.
			System.arraycopy(values, column+1, values, column, size-column-1);
			size--;
			return result;
		}
		// A bad column gives IllegalArgumentException here, unlike getValue and setValue.
		throw new IllegalArgumentException();
	}

	@Override
	public Tuple clone() {
		// Each value is cloned, and the new array is sized to size, which drops spare capacity.
		Value[] copiedValues = new Value[size];
		for(int i=0;i<size;i++)
			copiedValues[i]=values[i].clone();
		return new GenericTuple(copiedValues);
	}
	
	@Override
	public boolean equals(Object o) {
		if(!(o instanceof Tuple))
			return false;
		Tuple other = (Tuple) o;
		if(other.size()!=size())
			return false;
		for(int i=0;i<size();i++)
			if(!getValue(i).equals(other.getValue(i)))
				return false;
		return true;
	}
	
	@Override
	public int compareTo(Tuple o) {
		int c;
		// The first nonzero column comparison decides. If one tuple is a prefix of the other, the
		// shorter sorts first, e.g. (1,2) before (1,2,0).
		for(int index=0; index<size() && index<o.size(); index++) {
			c = getValue(index).compareTo(o.getValue(index));
			if(c!=0)
				return c;
		}
		if(size()==o.size())
			return 0;
		return size()<o.size()?-1:1;
	}
	
	@Override
	public String toString() {
		String result = "";
		for(int i=0; i<size; i++)
			result += "|" + values[i];
		// The leading "|" is cut, e.g. 1 and 2 give "1|2". A null value prints as "null".
		return result.isEmpty()?result:result.substring(1);
	}
	
	@Override
	public int hashCode() {
		int hashCode = 1;
		// This is the same 31-based scheme as java.util.List, with a null slot counting as 0.
		for(int i=0; i<size; i++)
			hashCode = 31*hashCode + (values[i]==null?0:values[i].hashCode());
		return hashCode;
	}
	
	@Override
	public Iterator<Value> iterator() {
		return new Iterator<Value>() {
			int nextIndex = 0;
			@Override
			public boolean hasNext() {
				return nextIndex < size;
			}

			@Override
			public Value next() {
				if(!hasNext())
					throw new NoSuchElementException();
				return values[nextIndex++];
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

}
