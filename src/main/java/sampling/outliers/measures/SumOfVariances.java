/*
 * Scores a list of Totals by the sum of their variances, scaled by (1 - n / count) / n with count
 * from the first Totals; the overloads differ only in which variance each Totals reports.
 */
package sampling.outliers.measures;

import data.type.Tuple;

import java.util.List;

import math.Totals;

/**
 * Represents the measure 'an upperbound on the sum of the variances of the query results'.
 */
public class SumOfVariances implements MinimizationGoal {

	@Override
	public double measure(List<Totals> totals, int n) {
		double sum = 0;
		for (Totals total : totals) {
			sum += total.getVariance();
		}
		// For example, variances 2 and 3 with n 5 and count 20 give 5 / 5 * 0.75 = 0.75.
		return sum / n * (1 - (double)n / totals.get(0).getCount());
	}

	@Override
	public double measure(List<Totals> totals, int n, Tuple t) {
		double sum = 0;
		for (Totals total : totals) {
			sum += total.getVariance(t);
		}
		return sum / n * (1 - (double)n / totals.get(0).getCount());
	}

	@Override
	public double measure(List<Totals> totals, int n, List<Tuple> l) {
		double sum = 0;
		for (Totals total : totals) {
			sum += total.getVariance(l);
		}
		return sum / n * (1 - (double)n / totals.get(0).getCount());
	}
	
}
