package sampling.outliers.measures;

import data.type.Tuple;

import java.util.List;

import math.Totals;

/**
 * Represents the measure 'an upper bound on the product of the variances of the query results'.
 */
public class ProdOfVariances implements MinimizationGoal {

	@Override
	public double measure(List<Totals> totals, int n) {
		double product = 1;
		for (Totals total : totals) {
			product *= total.getVariance();
		}
		
		// Only this overload rejects a zero product; the tuple and list forms return it as is.
		if (product == 0)
			throw new IllegalArgumentException();
		
		// The scale (1 - n / count) / n is raised to the number of Totals. For example, two Totals
		// with n 10 and count 50 multiply the product by (0.8 / 10)^2 = 0.0064.
		return product * Math.pow((1 - (double)n / totals.get(0).getCount()) / n, totals.size());
	}

	@Override
	public double measure(List<Totals> totals, int n, Tuple t) {
		double product = 1;
		for (Totals total : totals) {
			product *= total.getVariance(t);
		}
		
		return product * Math.pow((1 - (double)n / totals.get(0).getCount()) / n, totals.size());
	}

	@Override
	public double measure(List<Totals> totals, int n, List<Tuple> l) {
		double product = 1;
		for (Totals total : totals) {
			product *= total.getVariance(l);
		}
		
		return product * Math.pow((1 - (double)n / totals.get(0).getCount()) / n, totals.size());
	}

}
