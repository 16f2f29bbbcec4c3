/*
 * Explores merging adjacent strata, given their counts, so that a cost qs stays low. A merge
 * choice is a sorted array of borders splitting values into consecutive groups, and getOptimumQs
 * scores it. bruteForce tries every border set for each number of merges, and greedy removes one
 * border at a time. main compares these with DPMergeStrategy and
 * ExhaustiveEnumerationMergeStrategy on the same counts.
 */
package sandbox;

import java.util.LinkedList;
import java.util.List;

import sampling.window.stratified.AbstractMergeStrategy;
import sampling.window.stratified.DPMergeStrategy;
import sampling.window.stratified.ExhaustiveEnumerationMergeStrategy;
import sampling.window.stratified.Stratum;

public class MergeProblem {

	private static void bruteForce(int[] values, int x) {
		for (int k = 0; k < values.length; k++) {
			bruteForce(values, x, k);
		}
	}

	/**
	 * Merging k times leaves values.length - k groups, hence noBorders borders; they start at 1,
	 * 2, ... and step through every increasing combination of 1..values.length-1 in lexicographic
	 * order. Because of <=, ties keep the later combination.
	 */
	public static void bruteForce(int[] values, int x, int k) {
		int noBorders = values.length - k - 1;
		int[] borders = new int[noBorders];
		for (int i = 0; i < noBorders; i++) {
			borders[i] = i + 1;
		}

		long bestQs = Long.MAX_VALUE;
		int[] bestBorders = null;
		while (true) {
			long qs = getOptimumQs(values, borders, x);
			if (qs <= bestQs) {
				bestQs = qs;
				bestBorders = borders.clone();
			}
			// increase
			int index = noBorders - 1;
			// The rightmost border may reach values.length-1 and each one to its left one less;
			// the first border below its limit is incremented and the ones after it restart
			// consecutively. Example: with 4 values and 2 borders, {1,2}, {1,3}, {2,3}, then stop.
			int max = values.length - 1;
			while (index >= 0 && borders[index] == max) {
				index--;
				max--;
			}
			if (index == -1) {
				break;
			} else {
				int i = index;
				index++;
				borders[i]++;

				for (; index < noBorders; index++) {
					borders[index] = borders[index - 1] + 1;
				}
			}
		}
		System.out.print("Best choice for " + k + " merge(s): qs=" + bestQs + ", counts=[");
		getOptimumQs(values, bestBorders, x, true);
		System.out.println("]");

	}

	public static long getQs(int[] values, int[] borders) {
		return getOptimumQs(values, borders, 0, false);
	}

	public static long getOptimumQs(int[] values, int[] borders, int x) {
		return getOptimumQs(values, borders, x, false);
	}

	/**
	 * Each group before the last adds its squared sum. The last group's sum plus x is spread over
	 * values.length - borders.length buckets: the first takes at least that sum, each later one
	 * the rounded-up even share of what is left, and every bucket adds its square. Example: values
	 * {2,3,5}, borders {1}, x = 4 give 4, then 12 over 2 buckets as 8 and 4, so qs = 4 + 64 + 16 =
	 * 84.
	 */
	public static long getOptimumQs(int[] values, int[] borders, int x, boolean print) {
		long qs = 0;
		long count = 0;
		for (int i = 0; i <= borders.length; i++) {
			int low = i == 0 ? 0 : borders[i - 1];
			int high = i == borders.length ? values.length : borders[i];
			count = 0;
			for (int j = low; j < high; j++) {
				count += values[j];
			}
			// The last group's sum stays in count for the bucket step below.
			if (i != borders.length) {
				qs += count * count;
				if (print) {
					System.out.print(count + " ");
				}
			}
		}
		int remainingBuckets = values.length - borders.length;
		long remainingValues = count + x;
		int amount = Math.max((int) count, (int) Math.ceil(remainingValues / (double) remainingBuckets));

		while (remainingBuckets > 0) {
			if (print) {
				System.out.print(amount + " ");
			}
			qs += amount * amount;
			remainingValues -= amount;
			remainingBuckets--;
			amount = (int) Math.ceil(remainingValues / (double) remainingBuckets);
		}

		return qs;
	}

	private static void print(int[] values) {
		System.out.print("[");
		for (int i = 0; i < values.length; i++) {
			System.out.print(values[i]);
			if (i < values.length - 1) {
				System.out.print(" ");
			}
		}
		System.out.print("]");
	}

	/**
	 * Starts with all borders (no merges); for each further merge it drops the one border whose
	 * removal gives the lowest qs and keeps that choice. With strict <, ties go to the earliest
	 * border.
	 */
	private static void greedy(int[] values, int x) {
		int[] borders = new int[values.length - 1];
		for (int i = 1; i < values.length; i++) {
			borders[i - 1] = i;
		}
		System.out.print("Best choice for 0 merges: qs=" + getOptimumQs(values, borders, x) + ", counts=[");
		getOptimumQs(values, borders, x, true);
		System.out.println("]");
		for (int m = 1; m < values.length; m++) {
			int[] newBorders, bestBorders = null;
			long bestQs = Long.MAX_VALUE;
			for (int j = 0; j < borders.length; j++) {
				newBorders = new int[borders.length - 1];
				for (int i = 0; i < j; i++) {
					newBorders[i] = borders[i];
				}
				for (int i = j + 1; i < borders.length; i++) {
					newBorders[i - 1] = borders[i];
				}
				long qs = getOptimumQs(values, newBorders, x);
				if (qs < bestQs) {
					bestBorders = newBorders;
					bestQs = qs;
				}
			}
			System.out.print("Best choice for " + m + " merges: qs=" + bestQs + ", counts=[");
			getOptimumQs(values, bestBorders, x, true);
			System.out.println("]");
			borders = bestBorders;
		}

	}
	
	/**
	 * Stratum with an empty sample whose count is set directly, so merge strategies see only the
	 * given size.
	 */
	private class DummyStratum extends Stratum {

		public DummyStratum(int count) {
			super(0, null, null);
			this.count = count;
		}
		
	}

	public final static void main(String[] args) {
		// DummyStratum is an inner class, so creating one needs this instance.
		MergeProblem mp = new MergeProblem();
		int[] values = { 844, 844, 676, 1097, 1097, 1097, 1097, 1618, 1618 };
		List<Stratum> strata = new LinkedList<>();
		for (int i : values) {
			Stratum s = mp.new DummyStratum(i);
			strata.add(s);
		}
		int x = 10000;
		System.out.println("BRUTE FORCE\n-----------\n");
		bruteForce(values, x);
		
		AbstractMergeStrategy.MergeResult y = new DPMergeStrategy().doMerge(strata, x);
		System.out.println("DP: " + y);
		
		y = new ExhaustiveEnumerationMergeStrategy().doMerge(strata, x);
		System.out.println("Exhaustive: " + y);
		
		System.out.println("\n\nGREEDY\n------\n");
		greedy(values, x);
	}
}
