package sampling.stratified.stratifiers;

import java.util.List;
import java.util.Vector;

import math.MathTools;

/**
 * Tries every ascending boundary combination and keeps the one with the lowest estimated variance
 * of the mean for n samples.
 */
public class OptimalUnivariateStratifier extends AbstractUnivariateStratifier {						
	// number of samples
	private int n;
	
	// -----------------------------------------------------------------------
	// Constructor
	// -----------------------------------------------------------------------

	public OptimalUnivariateStratifier(int sampleSize) { 
		this.n = sampleSize;
	}
	
	@Override
	public List<Integer> stratify(double [] sortedValues, int numberOfStrata) {
		int count = sortedValues.length;

		// calculate linear sums and squared sums at position i
		double [] ls = new double[count];
		double [] qs = new double[count];
		// Prefix sums give any stratum's sum and sum of squares in constant time; sortedValues
		// must not be empty.
		ls[0] = sortedValues[0];
		qs[0] = MathTools.square(sortedValues[0]);
		for(int i = 1; i < count; i++) {
			ls[i] = ls[i-1] + sortedValues[i];
			qs[i] = qs[i-1] + MathTools.square(sortedValues[i]);
		}
		
		// current boundaries
		int [] boundaries = new int[numberOfStrata - 1];
		// set up initial boundaries
		for(int j = 0; j < numberOfStrata - 1; j++) { boundaries[j] = j + 1; }
		// initialize the best estimate variance to infinity
		double bestEstvar = Double.POSITIVE_INFINITY;
		// keep the best boundaries
		int [] bestBoundaries = new int[numberOfStrata - 1];
		
		while (true) { 
			double ps = 0.0;
			double ps2 = 0.0;
			
			// calculate estvar
			for(int s = 0; s < numberOfStrata; s++) {
				// calculate boundaries
				int l = (s ==  0) ? 0 : boundaries[s-1];
				// Stratum s covers indices l to u inclusive.
				int u = (s == numberOfStrata - 1) ? count-1 : boundaries[s]-1;
				// calculate n
				double c = u-l+1;
				// calculate l
				double lsum = ls[u] - ((l == 0) ? 0.0 : ls[l-1]);
				// calculate q
				double qsum = qs[u] - ((l == 0) ? 0.0 : qs[l-1]);
				// probability of stratum
				double p = c / count;
				// calculate sigma
				double sigma = qsum/c - MathTools.square(lsum/c);
				// estimated variance
				ps  += p * Math.sqrt(sigma);
				ps2 += p * sigma;
			}
			// calculate estvar -- could easily be simplified by eliminating p!!!
			double estvar = (MathTools.square(ps) / n) - (ps2 / count);
			if (estvar < 0) { 
				throw new IllegalStateException(); 
			}
			// update best boundaries
			if (estvar < bestEstvar) { 
				bestEstvar = estvar;
				System.arraycopy(boundaries, 0, bestBoundaries, 0, numberOfStrata - 1);
			}
			
			// update boundaries
			int index = numberOfStrata - 2;
			int max = count-1;
			while(index >= 0 && boundaries[index] == max) { 
				index--;
				max--;
			}
			// All boundaries are at their maximum, so every combination has been tried.
			if(index == -1) {
				// we are done and have found the best boundaries
				List<Integer> result = new Vector<Integer>(numberOfStrata - 1);
				for(int i = 0; i < numberOfStrata - 1; i++) {
					result.add(bestBoundaries[i]);
				}
				return result;
			} else {
				boundaries[index++] ++;
				while(index <= numberOfStrata - 2) {
					boundaries[index] = boundaries[index-1]+1;
					index++;
				}
			}			
		}		
	}
	
	/**
	 * Small run with 20 values in four groups, 3 strata and 5 samples.
	 */
	public static void main(String [] args) {
		OptimalUnivariateStratifier stratifier = new OptimalUnivariateStratifier(5);
		double [] data = {
			1,2,3,4,5,
			6,7,8,9,10,
			21,22,23,24,25,
			56,57,58,59,60
		};
		System.out.println(stratifier.stratify(data, 3));
	}
}
