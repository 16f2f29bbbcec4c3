package sampling.window.stratified;

import java.util.BitSet;
import java.util.List;

import math.MathTools;

/**
 * Dynamic programming variant of the exhaustive enumeration merge strategy.
 *
 */
public class DPMergeStrategy extends AbstractMergeStrategy {

	// some members needed for recursive execution, will be needed more than once:
	private int l;
	private int n;
	private long[] s1i;
	// to store the results for f(k,j)
	private long[] fk2;
	private long[] fk1;
	private BitSet[] borders2; // merge previous
	private BitSet[] borders1; // merge current
	private long bestQs;
	private BitSet bestBorders;
	private int bestN1;
	// last n1 that was computed in g(k,i) function
	private int lastn1;
	
	/**
	 * If no arrivals are expected, only the current sum of squared stratum
	 * sizes is returned and no merge is proposed.
	 */
	@Override
	public MergeResult doMerge(List<Stratum> strata, double estimatedArrivals) {
		/*
		 * Special case: no arrivals expected, nothing to merge.
		 */
		if (estimatedArrivals == 0) {
			long qs = 0;
			for (Stratum s: strata)
				qs += MathTools.square(s.count());
			// Borders stay null in this result.
			return new MergeResult(qs, -1);
		}

		init(strata, estimatedArrivals);
		go();
		MergeResult result = new MergeResult(bestQs, bestN1);
		result.setBorders(bestBorders);
		cleanup();
		
		return result;
	}

	private final void init(List<Stratum> strata, double estimatedArrivals) {
		l = strata.size();
		// Fractional estimates are truncated.
		n = (int) estimatedArrivals;
		s1i = new long[l];
		fk2 = new long[l-1];
		fk1 = new long[l-1];
		borders2 = new BitSet[l-1];
		borders1 = new BitSet[l-1];
		
		// compute s1i
		s1i[0] = strata.get(0).count();
		for (int i=1; i<l; ++i) {
			// s1i holds prefix sums, read via s() with 1-based inclusive bounds.
			s1i[i] = s1i[i-1] + strata.get(i).count();
			// initialize borders
			borders1[i-1] = new BitSet(l-1);
			borders2[i-1] = new BitSet(l-1);
		}
		
		bestQs = Long.MAX_VALUE;
	}
	
	private void cleanup() {
		s1i = null;
		fk2 = null;
		fk1 = null;
		borders2 = null;
		borders1 = null;
		bestBorders = null;
	}
	
	private final void go() {
		// start value
		bestQs = g(l-1,1);
		bestBorders = new BitSet(l-1);
		bestN1 = lastn1;
		// EMPTY is only or-ed from, never modified, so it can be shared.
		BitSet EMPTY = new BitSet(l-1);

		// f(k,i) is the least sum of squares of strata 1..i split into k closed buckets. fk2 holds
		// row k-1 and fk1 row k, and the two are swapped after each k.
		for (int k=1; k<l; ++k) {
			// k==1 special case:
			// k==2: fk2 values were set in k==1 iteration
			
			for (int i=k; i<l; ++i) {
				// find j* that minimizes fk2(j)+s(j+1,i)^2, compute that directly
				
				long bestF;
				BitSet bestFborders;
				if (k == 1) {
					bestF = MathTools.square(s(1,i));
					// borders are empty
					bestFborders = EMPTY;
				}
				else {
					bestF = fk2(k-1) // f(k-1,k-1)
						+ MathTools.square(s(k,i)); // s(k,i)
					// j = k-1
					bestFborders = borders2[k-2]; // borders of f(k-1,k-1)

					for (int j=k; j<i; ++j) {
						long f = fk2(j) + MathTools.square(s(j+1,i));
						// <= lets a later split point win ties.
						if (f <= bestF) {
							bestF = f;
							// f(k-1,j)+s(j+1,i), use borders of f(k-1,j)
							bestFborders = borders2[j-1];
						}
					} // for j
				} // else all cases
				
				fk1[i-1] = bestF;
				
				// new content of borders1[i-1] will be the previous borders + i-th bucket:
				// NOTE: borders BitSets have size l-1, but end of i-th bucket is in [0..l-1]!
				// => we do *not* set borders for the last bucket in optimal result!
				borders1[i-1].clear();
				borders1[i-1].or(bestFborders); // copy previous bucket borders
				// Bit i-1 closes the bucket ending at stratum i (1-based), the same convention as
				// getOptimumQs().
				borders1[i-1].set(i-1); // mark our bucket as closed
				
				// Strata i+1..l stay as the open bucket, and l-k-1 freed buckets remain, l buckets
				// in all. i<l keeps s(i+1,l) valid.
				long newQs = bestF + g(l-k-1,i+1);
				if (newQs < bestQs) {
					// bestN1 has to be updated together with bestQs,
					// lastn1 was set by the preceding call of g()
					bestQs = newQs;
					// Cloned because borders1 is reused after the row swap.
					bestBorders = (BitSet) borders1[i-1].clone();
					bestN1 = lastn1; 
				}
				
			} // for i
			
			// switch array order for next iteration:
			long[] dummy = fk2;
			fk2 = fk1;
			fk1 = dummy;
			BitSet[] dummy2 = borders2;
			borders2 = borders1;
			borders1 = dummy2;
			
		} // for k
		
	}

	/**
	 * Computes the minimal sum of squared bucket sizes when the strata i..l and
	 * the estimated arrivals are distributed over k+1 buckets, the first of which
	 * holds the strata i..l. Sets lastn1 to the number of arrivals going into the
	 * first bucket (-1 if k==0).
	 * @param k number of buckets besides the first one
	 * @param i index of the first stratum in the first bucket
	 * @return the function value
	 */
	private final long g(int k, int i) {
		long sil = s(i, l);
		long remaining = sil + n;
		if (k == 0) {
			lastn1 = -1;
			return remaining * remaining;
		}
		
		long result = 0;
		// The first bucket never drops below its current strata, so n1 is 0 when they already
		// exceed an even share.
		long amount = Math.max(sil, (long)Math.ceil((double) remaining / (k+1)));
		result += amount * amount;
		lastn1 = (int)(amount-sil);
		remaining -= amount;
		
		// the remaining values are split over k buckets: "larger" buckets
		// get amount+1 values, the others get amount values
		long larger = remaining % k;
		amount = remaining / k;
		// k-larger buckets hold amount and larger buckets hold amount+1. E.g. 10 values over k=3:
		// amount 3, larger 1 -> 27+6+1 = 34 = 9+9+16.
		result += k * amount * amount + 2 * larger * amount + larger;
		
		return result;
	}
	
	/**
	 * Returns the sum s(i,j) = sum_{k=i..j}(s_k)
	 * @param i
	 * @param j
	 * @return
	 */
	private final long s(int i, int j) {
		if (!(1<=i && i<=l && 1<=j && j<=l && i<=j))
			throw new IllegalArgumentException("i="+i+", j="+j);
		// E.g. counts [3,2,4]: s1i=[3,5,9], so s(2,3)=9-3=6.
		return i==1 ? s1i[j-1] : s1i[j-1]-s1i[i-2];
	}
	
	/**
	 * Returns the current state of fk2(i) = f(k-1,i)
	 * @param i
	 * @return
	 */
	private final long fk2(int i) {
		return fk2[i-1];
	}
	
}
