/*
 * Splits sorted values into numberOfStrata runs of near-equal length, returning exclusive end
 * indices; for example, 10 values in 3 strata give stratumSize 3.33 and boundaries 3 and 6.
 */
package sampling.stratified.stratifiers;

import java.util.List;
import java.util.Vector;

/**
 * Simple univariate stratifier creating strata of `equal size´.
 */
public class EqualSizeUnivariateStratifier extends AbstractUnivariateStratifier {	
	
	@Override
	public List<Integer> stratify(double [] sortedValues, int numberOfStrata) {
		List<Integer> strata = new Vector<Integer>(numberOfStrata - 1);
		double stratumSize = (double) sortedValues.length / numberOfStrata;
		for(int i = 1; i < numberOfStrata; i++) { strata.add((int) (i * stratumSize)); }
		return strata;
	}
}
