package sampling.outliers.measures;

import data.type.Tuple;

import java.util.List;

import math.Totals;

/**
 * Represents a minimization goal, e.g. 'minimize the sum of the total variances' of the query results.
 */
public interface MinimizationGoal {

	/**
	 * Lower results are better. The overloads differ only in which variance each Totals reports:
	 * its own, one for a tuple, or one for a list of tuples.
	 */
	public double measure(List<Totals> totals, int n);

	public double measure(List<Totals> totals, int n, Tuple t);
	
	public double measure(List<Totals> queryResults, int n, List<Tuple> t);
	
}
