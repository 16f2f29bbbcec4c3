package data.type;

import java.util.List;

public class TupleFactory
{
	/**
	 * Creates an empty tuple with no fixed schema. The caller must manually add values by using the addValue() function
	 * to the tuple in order to avoid an IndexOutOfBound exception.
	 */
	public static Tuple getTuple()
	{
		return new GenericTuple();
	}

	/**
	 * Creates a new tuple with one value
	 * 
	 * @param v
	 *            the value
	 */
	public static Tuple getTuple(Value v)
	{
		return new GenericTuple(v);
	}

	public static Tuple getTuple(Value v1, Value v2)
	{
		return getTuple(new Value[] { v1, v2 });
	}

	public static Tuple getTuple(Value v1, Value v2, Value v3)
	{
		return getTuple(new Value[] { v1, v2, v3 });
	}

	public static Tuple getTuple(Value[] values)
	{
		return new GenericTuple(values);
	}

	public static Tuple getTuple(List<Value> values)
	{
		return new GenericTuple(values);
	}

	/**
	 * Create a new tuple with one value and optimized for tuples of fixed layout. The returned tuple is the
	 * single {@link Value} itself.
	 * 
	 * @param v
	 *            the value
	 */
	public static Tuple getFixedSchemaTuple(int v)
	{
		// The returned tuple is the IntegerValue itself, a single column.
		return new IntegerValue(v);
	}

	public static Tuple getFixedSchemaTuple(double v)
	{
		return new DoubleValue(v);
	}

	public static Tuple getFixedSchemaTuple(String v)
	{
		return new StringValue(v);
	}

	public static Tuple getFixedSchemaTuple(Value v)
	{
		return v;
	}

	public static Tuple getFixedSchemaTuple(Value v1, Value v2)
	{
		// Only a pair of IntegerValues gets the compact two-int layout. Any other mix, including a
		// null argument, falls back to GenericTuple.
		if ((v1 instanceof IntegerValue) && (v2 instanceof IntegerValue))
			return new TwoIntegerTuple((IntegerValue) v1, (IntegerValue) v2);
		return new GenericTuple(v1, v2);
	}

	public static Tuple getFixedSchemaTuple(Value value1, Value value2, Value value3)
	{
		return new GenericTuple(value1, value2, value3);
	}

	public static Tuple getFixedSchemaTuple(Value[] values)
	{
		// Lengths 1 to 3 reuse the specialized overloads; an empty array reaches the default case
		// and gives a GenericTuple with no values.
		switch (values.length)
		{
		case 1:
			return getFixedSchemaTuple(values[0]);
		case 2:
			return getFixedSchemaTuple(values[0], values[1]);
		case 3:
			return getFixedSchemaTuple(values[0], values[1], values[2]);
		default:
			return new GenericTuple(values);
		}
	}

	public static Tuple getFixedSchemaTuple(List<Value> values)
	{
		return getFixedSchemaTuple(values.toArray(new Value[0]));
	}

	public static Tuple getFixedSchemaTuple(Tuple t)
	{
		// This method copies the column references into a new layout and does not clone the
		// Values.
		Value[] values = new Value[t.size()];
		for (int i = 0; i < t.size(); i++)
			values[i] = t.getValue(i);
		return getFixedSchemaTuple(values);

	}
}
