/*
 * Scores a tuple as the product of what each Totals' getVariance returns for it, starting from
 * 1.0. An empty list scores 1.0, and any zero factor gives zero.
 */
package sampling.outliers.candidates;

import data.functions.NumericFunction;
import data.type.Tuple;

import java.util.List;

import math.Totals;

public class ProdVarHeuristicFunction implements NumericFunction {
	
	private List<Totals> totals;
	
	public ProdVarHeuristicFunction(List<Totals> totals) {
		this.totals = totals;
	}

	/* (non-Javadoc)
	 * @see data.functions.NumericFunction#compute(data.type.Tuple)
	 */
	public Double compute(Tuple t) {
		double result = 1.0;
		for(Totals total : this.totals) result *= total.getVariance(t);
		return result;
	}
}
