/*
 * Stores a fixed two-column tuple as two primitive ints plus a null flag for each column, and
 * builds IntegerValue wrappers on demand when columns are read or iterated. Setters accept only
 * IntegerValue or null, size is always 2, and adding or removing columns is unsupported. Equality
 * and ordering go through getValue, comparing column by column against any Tuple.
 */
package data.type;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Stripped-down Tuple which represents a tuple of two 32bit signed integers.
 */
public class TwoIntegerTuple implements Tuple
{
	private static final long serialVersionUID = -4744976258240593074L;

	private int value1;
	private int value2;

	/**
	 * A null column keeps 0 in its int field, so the flag, not the number, tells null apart from a
	 * stored zero.
	 */
	private boolean isNull1, isNull2;

	public TwoIntegerTuple(Integer v1, Integer v2)
	{
		if (v1 == null)
		{
			this.isNull1 = true;
			this.value1 = 0;
		} else
		{
			this.isNull1 = false;
			this.value1 = v1.intValue();
		}
		
		if (v2 == null)
		{
			this.isNull2 = true;
			this.value2 = 0;
		} else
		{
			this.isNull2 = false;
			this.value2 = v2.intValue();
		}
	}
	
	public TwoIntegerTuple(IntegerValue v1, IntegerValue v2)
	{
		if (v1.isNull())
		{
			this.isNull1= true;
			this.value1 = 0;
		} else
		{
			this.isNull1 = false;
			this.value1 = v1.getInt();
		}
		
		if (v2.isNull())
		{
			this.isNull2 = true;
			this.value2 = 0;
		} else
		{
			this.isNull2 = false;
			this.value2 = v2.getInt();
		}
	}

	

	@Override
	public void addValue(Value value)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public Value getValue(int column)
	{
		switch (column)
		{
		case 0:
			// Each call returns a new IntegerValue built from the primitives, so changing the
			// returned object does not change this tuple.
			return new IntegerValue(value1, isNull1);
		case 1:
			return new IntegerValue(value2, isNull2);
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public Value removeValue(int column)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void setValue(int column, Value value)
	{
		switch (column)
		{
		case 0:
			if (value == null)
			{
				isNull1 = true;
				value1 = 0;
				
			} else if (value instanceof IntegerValue)
			{
				// Reads the IntegerValue fields directly, copying both its null flag and its raw
				// int.
				isNull1 = ((IntegerValue) value).isNull;
				value1 = ((IntegerValue) value).value;
			} else
			{
				throw new IllegalArgumentException();				
			}
			break;
		case 1:
			if (value == null)
			{
				isNull2 = true;
				value2 = 0;
				
			} else if (value instanceof IntegerValue)
			{
				isNull2 = ((IntegerValue) value).isNull;
				value2 = ((IntegerValue) value).value;
			} else
			{
				throw new IllegalArgumentException();				
			}
			break;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public int size()
	{
		return 2;
	}

	@Override
	public Tuple clone()
	{
		// Mixing null with an int makes each argument an Integer, which selects the boxed
		// constructor and carries the null flags into the copy.
		return new TwoIntegerTuple(isNull1 ? null : this.value1, isNull2 ? null : this.value2);
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof Tuple))
			return false;
		Tuple other = (Tuple) o;
		if (other.size() != this.size())
			return false;
		for (int i = 0; i < this.size(); i++)
			if (!this.getValue(i).equals(other.getValue(i)))
				return false;

		return true;

	}

	@Override
	public int compareTo(Tuple o)
	{
		for (int index = 0; index < this.size() && index < o.size(); index++)
		{
			int c = this.getValue(index).compareTo(o.getValue(index));
			if (c != 0)
				return c;
		}
		// When the shared prefix is equal, the tuple with fewer columns sorts first, e.g. this
		// two-column tuple before a three-column one.
		if (this.size() == o.size())
			return 0;
		else
			return this.size() < o.size() ? -1 : 1;

	}

	public String toString()
	{
		return (isNull1 ? "null" : value1) + "|" + (isNull2 ? "null" : value2);
	}
	
	public int hashCode() {
		// Packs the low 16 bits of each column: value1 1 and value2 2 give 65536 + 2 = 65538; null
		// columns hash as their stored 0.
		return (value1 << 16) + (value2 & 0xffff);
	}


	@Override
	public Iterator<Value> iterator()
	{
		return new Iterator<Value>()
		{

			int nextIndex = 0;

			@Override
			public boolean hasNext()
			{
				return nextIndex < 2;
			}

			@Override
			public Value next()
			{
				if (!hasNext())
					throw new NoSuchElementException();
				return getValue(nextIndex++);
			}

			@Override
			public void remove()
			{
				throw new UnsupportedOperationException();
			}
			
		};
	}
}
