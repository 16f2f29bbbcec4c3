/*
 * Scores a list of Totals by its largest variance, scaled by (1 - n / count) / n, where count
 * comes from the first Totals alone. The three overloads differ only in which variance each Totals
 * reports: plain, given one Tuple, or given a list of Tuples.
 */
package sampling.outliers.measures;

import data.type.Tuple;

import java.util.List;

import math.Totals;

/**
 * Represents the measure 'an upper bound on the max of the variances of the query results'.
 */
public class MaxOfVariances implements MinimizationGoal {

	@Override
	public double measure(List<Totals> totals, int n) {
		double max = Double.NEGATIVE_INFINITY;
		for (Totals total : totals) {
			double var = total.getVariance();
			if (var > max)
				max = var;
		}
		// For example, max 4 with n 10 and count 50 gives 4 / 10 * 0.8 = 0.32.
		return max / n * (1 - (double)n / totals.get(0).getCount());
	}

	@Override
	public double measure(List<Totals> totals, int n, Tuple t) {
		double max = Double.NEGATIVE_INFINITY;
		for (Totals total : totals) {
			double var = total.getVariance(t);
			if (var > max)
				max = var;
		}
		return max / n * (1 - (double)n / totals.get(0).getCount());
	}

	@Override
	public double measure(List<Totals> totals, int n, List<Tuple> l) {
		double max = Double.NEGATIVE_INFINITY;
		for (Totals total : totals) {
			double var = total.getVariance(l);
			if (var > max)
				max = var;
		}
		return max / n * (1 - (double)n / totals.get(0).getCount());
	}

}
