package sampling.window.stratified;

import java.util.BitSet;
import java.util.List;

/**
 * Bit i of a borders set marks a bucket border after strata[i], and only bits 0..size-2 are read.
 * A clear bit puts strata i and i+1 into one bucket.
 */
public abstract class AbstractMergeStrategy {

	/**
	 * n1 is the number of arrivals assigned to the open bucket before the merge, or -1 when no
	 * merge is proposed. borders stays null until a strategy sets it.
	 */
	public class MergeResult {
		private long qs;
		private int n1;
		private BitSet borders;
		public MergeResult(long qs, int n1) { this.qs = qs; this.n1 = n1; this.borders = null; }
		public long qs() { return qs; }
		public int n1() { return n1; }
		public BitSet borders() { return borders; }
		public void setBorders(BitSet borders) { this.borders = borders; }
		@Override
		public String toString() { return "n1: " + n1 + ", qs: " + qs + ", borders: " + borders; }
	} // class MergeResult
	
	/**
	 * Executes the merge strategy.
	 * 
	 * @param strata the list of strata to be merged
	 * @param estimatedArrivals the number of arrivals that are estimated to arrive in the next
	 *   window length, i.e. [current time,current time+window width]
	 * @return the merge result
	 */
	public abstract MergeResult doMerge(List<Stratum> strata, double estimatedArrivals);
	
	/**
	 * Closed buckets are summed as they stand. The trailing open bucket and the m freed buckets (m
	 * = clear bits) share the n arrivals as evenly as possible, and the open bucket never drops
	 * below its current count. E.g. counts [3,2,4], borders {0}, n=10: qs=9, open bucket 6, 16
	 * values over 2 buckets -> 8 and 8, qs=137, n1=2.
	 */
	public MergeResult getOptimumQs(List<Stratum> strata, BitSet borders, int n) {
		int l = strata.size();
		int b = l-1;
		int m = l-borders.cardinality()-1;
		
		long count = strata.get(0).count(); // counts current list element
		long qs = 0; // sum of squared bucket sizes
		for (int i=0; i<b; ++i) {
			if (borders.get(i)) {
				qs += count*count;
				count = 0;
			}
			count += strata.get(i+1).count();
		}
		
		int remainingBuckets = m+1;
		long remainingValues = count + n;
		
		// n1 getting subtracted for the first bucket!
		long amount = Math.max(count, (long)Math.ceil((double) remainingValues / remainingBuckets));
		long n1 = amount - count;
		while (remainingValues > 0) {
			// create next bucket
			qs += amount*amount;
			remainingBuckets--;
			remainingValues -= amount;
			amount = (long) Math.ceil((double) remainingValues / remainingBuckets);
		}
		
		// With no clear bit, all arrivals go into the open bucket and no merge is proposed.
		return new MergeResult(qs, m==0 ? -1 : (int)n1);
	}
	
	/**
	 * Returns the index of the pair of adjacent buckets that are not separated by a
	 * border and whose product of counts is minimal.
	 * The index is the one of the first bucket in the pair, index i represents the
	 * bucket b_i followed by b_{i+1}.
	 * @param strata list of strata
	 * @param borders bucket borders
	 * @return the index of the pair, or Integer.MIN_VALUE if there is none
	 */
	public int getFirstIndex(List<Stratum> strata, BitSet borders) {
		int l = strata.size();
		int b = l-1;
		
		int bestIndex = Integer.MIN_VALUE;
		long bestProduct = -1;
		// Only clear bits below b are pairs that would be merged.
		for (int i=borders.nextClearBit(0);
			i>=0 && i<b;
			i=borders.nextClearBit(i+1))
		{
			long c1 = strata.get(i).count();
			long c2 = strata.get(i+1).count();
			long product = c1*c2;
			// Strict < keeps the leftmost pair on ties.
			if (bestIndex<0 || product < bestProduct) {
				bestIndex = i;
				bestProduct = product;
			} // if
		} // for i
		
		return bestIndex;
	}
	
}
