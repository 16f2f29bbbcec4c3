/*
 * Finds, for each count i from 1 to M - 1, the set of i candidate tuples whose removal gives the
 * lowest MinimizationGoal measure, by trying every combination in lexicographic order. getSubset
 * drives the enumeration: it returns the current combination and advances a shared index list in
 * place, so compute keeps calling it with the same list until it returns null. Only the winning
 * set for each count gets its totals rebuilt from the initial snapshot. The best count over all
 * sizes, with its measure and totals, is kept for getters that match those of the greedy and
 * Chaudhuri indexes.
 */
package sampling.outliers;

import data.type.Tuple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import math.Totals;

import sampling.outliers.candidates.OutlierCandidates;
import sampling.outliers.measures.MinimizationGoal;

public class ExhaustiveOutlierIndex {
	/**
	 * Index i - 1 holds the best set of size i, with its measure and totals; the lists stop
	 * growing at the first size larger than the candidate list.
	 */
	private List<List<Tuple>> outliers;
	private List<Double> measures;
	private List<List<Totals>> totals;

	private double initialMeasure;
	private List<Totals> initialTotals;

	private int optNoOutliers;
	private double optMeasure;
	private List<Totals> optTotals;
	
	private int M;

	public ExhaustiveOutlierIndex(OutlierCandidates candidates,
			MinimizationGoal goal, int M) {
		
		
		this.M = M;
		initialTotals = cloneTotals(candidates.getTotals());
		initialMeasure = goal.measure(initialTotals, M);
		compute(candidates, goal, M);

	}

	public static List<Totals> cloneTotals(List<Totals> totals) {
		List<Totals> result = new ArrayList<Totals>(totals.size());
		for (Totals t : totals) {
			result.add(new Totals(t));
		}

		return result;
	}

	private void compute(OutlierCandidates candidates, MinimizationGoal goal,
			int M) {
		if (outliers != null)
			throw new IllegalStateException();
		// Start from removing nothing: the best count stays 0 unless some size beats the initial
		// measure.
		optMeasure = initialMeasure;
		optTotals = initialTotals;
		optNoOutliers = 0;

		outliers = new ArrayList<List<Tuple>>(M - 1);
		measures = new ArrayList<Double>(M - 1);
		totals = new ArrayList<List<Totals>>(M - 1);
		List<Tuple> candTuples = candidates.getCandidates();
		

		// For each size i the indexes start at 0 to i - 1, the first combination in lexicographic
		// order.
		for (int i = 1; i < M; i++) {
			List<Tuple> outliersSizeI = new ArrayList<Tuple>(i);
			List<Integer> idxs = new ArrayList<Integer>(i);
			int curIdx = 0;
			for (int k = 0; k < i; k++) {
				idxs.add(new Integer(curIdx++));
			}
			// This call returns the first combination and also advances idxs, so the while loop
			// below starts at the second combination. null here means fewer candidates than i;
			// every larger size would fail the same way, so the outer loop ends.
			List<Tuple> curOutliers = getSubset(candTuples, idxs);
			if (curOutliers == null)
				break;
			outliersSizeI = curOutliers;
			// The tuple set is passed to the measure along with the untouched initialTotals, so no
			// totals are cloned per combination; totals are built only for the winner.
			double selectedMeasure = goal.measure(initialTotals, M - i, curOutliers);
			
			while ((curOutliers = getSubset(candTuples, idxs)) != null) {
				double measure = goal.measure(initialTotals, M - i, curOutliers);
				// Strict < keeps the earliest combination in enumeration order on ties.
				if (measure < selectedMeasure) {
					outliersSizeI = curOutliers;
					selectedMeasure = measure;
				}
			}
			
			
			outliers.add(outliersSizeI);
			measures.add(selectedMeasure);
			totals.add(getTotals(outliersSizeI));
			
			if (selectedMeasure < optMeasure) {
				optNoOutliers = i;
				optMeasure = selectedMeasure;
				optTotals = totals.get(i - 1);
			}
		}

	}
	
	/**
	 * Clones initialTotals and removes every tuple of the set from each Totals, leaving
	 * initialTotals itself unchanged.
	 */
	private List<Totals> getTotals(List<Tuple> outliers) {
		List<Totals> curTotals = cloneTotals(initialTotals);
		for (Totals total : curTotals) {
			for (Tuple tuple : outliers)
				total.remove(tuple);
		}
		
		return curTotals;
	}

	// Returns the tuples at the given indexes and advances the indexes to the
	// next combination; returns null once all combinations are exhausted.
	private List<Tuple> getSubset(List<Tuple> input, List<Integer> indexes) {
		int subsetSize = indexes.size();
		// A -1 in the first index marks that the last combination has already been returned; a
		// subset larger than the input has no combinations at all.
		if (input.size() < subsetSize || indexes.get(0) == -1)
			return null;	
		
		List<Tuple> subset = new ArrayList<Tuple>(subsetSize);
		for (Integer index : indexes) {
			subset.add(input.get(index));
		}
			
		boolean canContinue = false;
		int lastIdxVal = indexes.get(indexes.size() - 1);
		// When the last index already sits at the final input position, the rightmost index that
		// can move up without reaching its right neighbour is bumped, and every index to its right
		// is reset to consecutive values. For 4 inputs, [0,3] becomes [1,2] and [0,2,3] becomes
		// [1,2,3].
		if (lastIdxVal + 1 > input.size() - 1) {
			
			// resetIdx steps down with the loop variable, so after the break it equals the bumped
			// position, and the increment below makes it the first position to reset.
			int resetIdx =indexes.size() - 2;
			for (int i = indexes.size() - 2; i >= 0; i--) {
				if (indexes.get(i) + 1 < indexes.get(i + 1)) {
					indexes.set(i, indexes.get(i) + 1);
					canContinue = true;
					break;
				} 
				resetIdx--;
			}
			
			if (canContinue){
			
				resetIdx++;
				for (int i = resetIdx; i < indexes.size(); i++) {
					indexes.set(i, indexes.get(i - 1) + 1);
				}
				return subset;
			} else {
				// No index can move, as with [2,3] for 4 inputs, so every index is set to -1 and
				// the next call returns null; the current subset is still returned.
				for (int i = 0; i < indexes.size(); i++) {
					indexes.set(i, -1);
				}
				return subset;
			}
			
			
		} else {
			// Otherwise only the last index moves, so [0,1] becomes [0,2].
			indexes.set(indexes.size() - 1, lastIdxVal + 1);
			canContinue = true;
			
			return subset;
		}
		
	}
	
	public static void main(String[] args) {
		

	}

	/**
	 * An empty list when no size beats the initial measure, otherwise a read-only view of the best
	 * set.
	 */
	public List<Tuple> getOutliers() {
		if (getNoOptOutliers() == 0)
			return new ArrayList<Tuple>(0);

		return Collections
				.unmodifiableList(outliers.get(getNoOptOutliers() - 1));
	}

	public List<List<Tuple>> getAllOutliers() {
		return Collections.unmodifiableList(outliers);
	}

	public List<Double> getMeasures() {
		return Collections.unmodifiableList(measures.subList(0,
				getNoOptOutliers()));
	}

	public List<Double> getAllMeasures() {
		return Collections.unmodifiableList(measures);
	}

	public List<List<Totals>> getTotals() {
		return Collections.unmodifiableList(totals.subList(0,
				getNoOptOutliers()));
	}

	public List<List<Totals>> getAllTotals() {
		return Collections.unmodifiableList(totals);
	}

	public double getInitialMeasure() {
		return initialMeasure;
	}

	public List<Totals> getInitialTotals() {
		return initialTotals;
	}

	public int getNoOptOutliers() {
		return optNoOutliers;
	}

	public double getOptMeasure() {
		return optMeasure;
	}

	public List<Totals> getOptTotals() {
		return optTotals;
	}

	public double getImprovement() {
		return 1 - optMeasure / initialMeasure;
	}
	
	public double getFraction() {
		return optMeasure / initialMeasure;
	}
	
	public double getInitialEstVariance(int column) {
		return initialTotals.get(column).getAVGEstimateVariance(M);
	}
	
	/**
	 * The same mapping as compute uses: entry noOutliers - 1 with M - noOutliers, and 0 for the
	 * initial totals with M.
	 */
	public double getEstVariance(int column, int noOutliers) {
		if (noOutliers == 0) 
			return getInitialEstVariance(column);
		
		return totals.get(noOutliers - 1).get(column).getAVGEstimateVariance(M - noOutliers);
	}
	
	public double getOptEstVariance(int column) {
		return optTotals.get(column).getAVGEstimateVariance(M - optNoOutliers);
	}
}
