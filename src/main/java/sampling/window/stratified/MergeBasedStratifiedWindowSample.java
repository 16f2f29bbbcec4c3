package sampling.window.stratified;

import data.functions.NumericFunction;

import java.util.List;

import math.random.MyRandom;

/**
 * Stratified window sampling with almost arbitrary merge strategies.
 *
 */
public class MergeBasedStratifiedWindowSample extends AbstractStratifiedWindowSample {

	private AbstractMergeStrategy mergeStrategy;
	// merge controller runtime variables:
	private AbstractMergeStrategy.MergeResult mergeResult;
	private int arrivalsTillMerge;
	private double estimatedMergeTimeLow;
	private double estimatedMergeTimeHigh;
	
	public MergeBasedStratifiedWindowSample(int l, int n, AbstractMergeStrategy mergeStrategy,
			NumericFunction timestampFunction, double width, MyRandom random) {
		super(l, n, timestampFunction, width, random);
		if (l < 3)
			// we need at least the border buckets plus one merged one
			throw new IllegalArgumentException("l must be at least 3");
		this.mergeStrategy = mergeStrategy;
		mergeResult = null;
	}
	
	@Override
	public void clear() {
		super.clear();
		mergeResult = null;
	}
	
	@Override
	protected void organizeStrata() {
		
		if (strata.size() == 0) {
			addStratum();
			mergeResult = null;
			return;
		}
		
		Stratum lastStratum = strata.get(strata.size()-1);
		// No merge is planned until the last stratum holds n tuples and all l strata exist.
		if (lastStratum.count() < n) {
			mergeResult = null;
			return;
		}
		if (strata.size() < l) {
			mergeResult = null;
			addStratum();
			return;
		}
		
		// we can now assume that all l strata exist and the last stratum is full
		
		arrivalsTillMerge--;
		
		// calculate merge result
		if (mergeResult == null || arrivalsTillMerge < 0 ||
				(!trustEstimatedArrivals() && now > estimatedMergeTimeHigh) ||
				(arrivalsTillMerge==0 && now < estimatedMergeTimeLow)) {
			// execute merge function to get information for n1 and toMerge
			// (do not start merge until arrivalsTillMerge==0)
			
			// get estimated arrivals until end of window
			double expiryTime = strata.get(0).high() + windowWidth;
			// This n is the estimated arrival count and hides the field n.
			double n = estimateArrivalsUntil(expiryTime);
			
			// do merge on n1...n
			List<Stratum> mergeableStrata = strata.subList(1, strata.size());
			// The oldest stratum is left out. View index i is strata index i+1.
			mergeResult = mergeStrategy.doMerge(mergeableStrata, n);
			
			// the following should *never* happen!
			if (mergeResult.qs() < 0)
				throw new IllegalStateException();
			
			if (mergeResult.n1() != -1) {
				arrivalsTillMerge = mergeResult.n1();
				// Merge time is estimated by linear interpolation with a band of 5% either way.
				// E.g. now=0, expiry 10, n=100, n1=20: low 1.9, high 2.1. The check above replans
				// when the countdown goes negative, reaches 0 before the low bound, or time passes
				// the high bound first.
				estimatedMergeTimeLow = now + .95 * mergeResult.n1() / n * (expiryTime - now);
				estimatedMergeTimeHigh = now + 1.05 * mergeResult.n1() / n * (expiryTime - now);
			}
			else {
				// Without a merge, the countdown covers all arrivals expected until the oldest
				// stratum expires.
				arrivalsTillMerge = (int)n;
				// no merge for the border buckets!
				estimatedMergeTimeLow = expiryTime;
				estimatedMergeTimeHigh = expiryTime;
			}
		}
		
		if (arrivalsTillMerge == 0 && mergeResult.n1() != -1) {
			List<Stratum> mergeableStrata = strata.subList(1, strata.size());
			// getFirstIndex() returns view index i for the pair (i,i+1), which is strata i+1 and
			// i+2, so merge(i+2) folds strata[i+2] into strata[i+1]. A clear border bit is
			// required, otherwise MIN_VALUE+2 makes merge() throw.
			int bestIndex = mergeStrategy.getFirstIndex(mergeableStrata, mergeResult.borders()) + 2;
			merge(bestIndex);
			// The freed slot is used at once for the stratum that receives the new tuple.
			addStratum();
			mergeResult = null;
		}
		
	}
	
	/**
	 * Estimates the number of arrivals until the given absolute timestamp is reached,
	 * assuming the arrival rate of the most recent strata stays constant.
	 * @param t absolute time stamp
	 * @return the estimated number of arrivals
	 */
	public double estimateArrivalsUntil(double t) {
		double diff = t - now;
		if (diff >= windowWidth) {
			// At least a full window ahead, count is scaled linearly by diff/windowWidth.
			return diff * count / windowWidth;
		}
		int i = strata.size()-1;
		int sum = 0;
		// The newest stratum is always included. Older ones are added while their high lies within
		// the last diff time units, and the rate is their total over the time since the low of the
		// oldest one added.
		do {
			sum += strata.get(i).count();
		} while (--i >= 0 && strata.get(i).high() > now - diff);
		
		return sum / (now - strata.get(i+1).low()) * diff;
	}
	
	/**
	 * Implement in subclass to choose arrivalsTillMerge based on the actual arrivals
	 * or only on the expected arrivals (during the min/max merge_time range).
	 */
	protected boolean trustEstimatedArrivals() {
		return false;
	}

}
