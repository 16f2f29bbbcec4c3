package sampling.stratified.stratifiers;

import java.util.List;
import java.util.Vector;

/**
 * Univariate stratifier placing the boundaries at equal quantiles of the
 * cumulated square roots of the sorted values.
 */
public class CumSqrtFUnivariateStratifier extends AbstractUnivariateStratifier {						

	@Override
	public List<Integer> stratify(double [] sortedValues, int numberOfStrata) {
		// The position x is a boundary if the area under f(x) up to x reaches 
		// the hth quantile of the overall area under f(x), for h = 1,2, . . .,H.
		List<Integer> strata = new Vector<Integer>(numberOfStrata - 1);
		// A single stratum needs no boundaries.
		if (numberOfStrata == 1) { return strata; }

		int count = sortedValues.length;

		double cumSqrtF = 0.0;
		// calculate overall area under the square root function
		for(int i = 0; i < count; i++) {
			cumSqrtF += Math.sqrt(sortedValues[i]);
		}
		
		// iterate over all values v and check whether sum_{i=0}^{v-1} sqrt(F(v))
		// reaches the h-th quantile of the overall area
		// (sum_{i=0}^{N-1} sqrt(F(i))
		final double dist = cumSqrtF / numberOfStrata;
		cumSqrtF = 0.0;
		for (int i = 0; i < count; i++) {
			cumSqrtF += Math.sqrt(sortedValues[i]);
			// try to allocate stratum delta
			if (cumSqrtF >= dist * (strata.size() + 1)) {
				// Since convert treats the boundary as an exclusive end, the value at i stays
				// in this stratum.
				strata.add(i + 1);
				// everything is fine, we are done
				if (strata.size() == numberOfStrata - 1) { 
					return strata; 
				}
			}
		}
		
		return strata;
	}
}
