/*
 * Extends the generic tuple with a mutable double weight, which the constructors set after
 * building the columns. It also supplies a comparator that orders such tuples by weight alone.
 */
package data.type;

import java.util.Comparator;
import java.util.List;

/**
 * A tuple which carries an additional numeric weight.
 */
public class WeightedTuple extends GenericTuple
{
	private static final long serialVersionUID = 4412223638223225308L;

	protected double weight;
	
	public WeightedTuple(double weight)
	{
		this.weight = weight;
	}

	public WeightedTuple(double weight, int initialCapacity)
	{
		super(initialCapacity);
		this.weight = weight;
	}

	public WeightedTuple(double weight, List<Value> values)
	{
		super(values);
		this.weight = weight;
	}

	public WeightedTuple(double weight, Value value1)
	{
		super(value1);
		this.weight = weight;
	}

	public WeightedTuple(double weight, Value value1, Value value2)
	{
		super(value1, value2);
		this.weight = weight;
	}

	public WeightedTuple(double weight, Value value1, Value value2, Value value3)
	{
		super(value1, value2, value3);
		this.weight = weight;
	}

	public WeightedTuple(double weight, Tuple t)
	{
		// Reserves room for every column of t, then appends its values one by one in iteration
		// order.
		super(t.size());
		for (Value v : t)
			addValue(v);
		this.weight = weight;
	}
	
	public double getWeight()
	{
		return weight;
	}
	
	public void setWeight(double weight)
	{
		this.weight = weight;
	}
	
	public static class WeightComparator implements Comparator<WeightedTuple>
	{
		@Override
		public int compare(WeightedTuple o1, WeightedTuple o2)
		{
			// Only the sign of the difference is returned, e.g. weights 2.5 and 3.0 give -0.5 and
			// so -1; a NaN difference falls through to 1.
			double diff = o1.getWeight() - o2.getWeight();
			if (diff == 0.0)
				return 0;
			else
				return (diff < 0.0) ? -1 : 1;
		}
	}

}
