/*
 * Orders tuples in one of two ways. With a list of column indices, it compares them
 * lexicographically in list order; otherwise it uses the sign of the difference between a numeric
 * function evaluated on each tuple.
 */
package data.type;

import data.functions.NumericFunction;

import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public class TupleComparator implements Comparator<Tuple>
{

	private List<Integer> columns;
	private NumericFunction function;

	public TupleComparator(List<Integer> columns)
	{
		this.columns = new Vector<Integer>(columns.size(), 1);
		this.columns.addAll(columns);
	}

	public TupleComparator(int[] columns)
	{
		this.columns = new Vector<Integer>(columns.length, 1);
		for (int column : columns)
			this.columns.add(column);
		this.function = null;
	}

	public TupleComparator(NumericFunction function)
	{
		this.columns = null;
		this.function = function;
	}

	@Override
	public int compare(Tuple o1, Tuple o2)
	{
		// A non-null column list takes precedence; the first column whose values differ decides,
		// and tuples equal in all listed columns give 0.
		if (columns != null)
			for (int column : columns)
			{
				int compare = o1.getValue(column).compareTo(o2.getValue(column));
				if (compare != 0)
					return compare;
			}
		else
			return (int) Math.signum(function.compute(o1).doubleValue() - function.compute(o2).doubleValue());
		return 0;
	}

}
