package sampling.window.stratified;

import java.util.BitSet;
import java.util.List;

/**
 * Enumerates all possible combinations of bucket borders and uses the one
 * that minimizes the sum of squared bucket sizes.
 * Runtime is exponential, since the number of combinations is $2^{l-1}$.
 */
public class ExhaustiveEnumerationMergeStrategy extends AbstractMergeStrategy {

	@Override
	public MergeResult doMerge(List<Stratum> strata, double estimatedArrivals) {
		int b = strata.size()-1;
		// default: no borders set (= n0 is the first bucket)
		BitSet borders = new BitSet(b);
		// set all borders (= n0..n_{l-2} are all buckets, b_{l-1} does not matter)
		borders.set(0, b);
		
		MergeResult bestResult = null;
		
		// Counts borders down from all-set to all-clear, 2^b combinations in all. Strict < keeps
		// the first one found on ties, i.e. the higher binary value.
		while (true) {
			MergeResult result = getOptimumQs(strata, borders, (int) estimatedArrivals);
			if (bestResult == null || result.qs() < bestResult.qs()) {
				bestResult = result;
				bestResult.setBorders((BitSet)borders.clone());
			}
			
			// find next borders value by a binary decrement (bit 0 is the lowest):
			// the clear bits below the lowest set bit are set, the lowest set bit is cleared
			int index = 0;
			// BitSet.get() past the end returns false, so testing it before index<b is harmless.
			// With b=0, the single empty combination is evaluated and the loop ends.
			while (!borders.get(index) && index<b)
				borders.set(index++);
			// all bits were clear => every combination was visited
			if (index == b)
				break;
			borders.clear(index);
			
		}

		return bestResult;
	}

}
