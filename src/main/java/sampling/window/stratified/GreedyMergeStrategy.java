package sampling.window.stratified;

import java.util.BitSet;
import java.util.List;

/**
 * Takes the bucket sequence as is and merges two adjacent buckets (greedy).
 * The two buckets are chosen so that total sum of squared bucket widths after
 * next merge is minimized (i.e. merge[i,i+1] with minimal q(borders-{i})).
 * The merge is only executed if it is not worse than the current sum of squared 
 * bucket widths. If no such merge can be found, return current
 * q and previous borders.
 *
 */
public class GreedyMergeStrategy extends AbstractMergeStrategy {

	@Override
	public MergeResult doMerge(List<Stratum> strata, double estimatedArrivals) {
		int b = strata.size()-1;
		
		// default: no borders set (= n0 is the first bucket)
		BitSet borders = new BitSet(b);
		// set all borders (= n0..n_{l-2} are all buckets, b_{l-1} does not matter)
		borders.set(0, b);
		
		// Baseline: every border set, i.e. no merge.
		MergeResult bestGlobalResult = getOptimumQs(strata, borders, (int) estimatedArrivals);
		bestGlobalResult.setBorders((BitSet)borders.clone());
		
		// be sure to have all elements covered...
		// stop after b iterations
		for (int m=1; m<=b; ++m) {
			// Each round clears exactly one more bit, so round m has b-m+1 set bits to try and
			// bestLocalResult is never null at the check below.
			MergeResult bestLocalResult = null;
			// merge two neighbouring buckets (=clear one bit)
			// check all combinations of neighbouring buckets
			for (int i=borders.nextSetBit(0); i>=0; i=borders.nextSetBit(i+1)) {
				// get result, save if minimal
				borders.clear(i);

				MergeResult result = getOptimumQs(strata, borders, (int) estimatedArrivals);
				if (bestLocalResult==null || result.qs() < bestLocalResult.qs()) {
					bestLocalResult = result;
					bestLocalResult.setBorders((BitSet)borders.clone());
				}
				// Restored so that nextSetBit() continues over the unchanged set.
				borders.set(i);
			}
			
			// Equal qs is accepted, so merging continues through ties.
			if (bestLocalResult.qs() > bestGlobalResult.qs())
				break;
			
			// merge was optimal
			bestGlobalResult = bestLocalResult;
			borders = (BitSet) bestGlobalResult.borders().clone();
			
		}

		return bestGlobalResult;
	}

	
	
}
