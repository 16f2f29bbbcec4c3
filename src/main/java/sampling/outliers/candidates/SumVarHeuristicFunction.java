/*
 * Scores a tuple as the sum of what each Totals' getVariance returns for it, starting from 0.0, so
 * an empty list scores 0.0.
 */
package sampling.outliers.candidates;

import data.functions.NumericFunction;
import data.type.Tuple;

import java.util.List;

import math.Totals;

public class SumVarHeuristicFunction implements NumericFunction {

	private List<Totals> totals;
	
	public SumVarHeuristicFunction(List<Totals> totals) {
		this.totals = totals;
	}

	/* (non-Javadoc)
	 * @see data.functions.NumericFunction#compute(data.type.Tuple)
	 */
	public Double compute(Tuple t) {
		double result = 0.0;
		for(Totals total : this.totals) result += total.getVariance(t);
		return result;
	}
}
