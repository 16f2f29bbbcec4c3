/*
 * Picks, for each count i from 1 to M - 1, a set of i tuples to remove from a candidate list,
 * keeping the count whose measure is lowest. Each set is a mix of tuples from the front and back
 * halves of that list, scored with a MinimizationGoal. The constructor snapshots the candidates'
 * totals, measures them with M, then runs compute once. compute fills three parallel per-count
 * lists and the best-count fields. The getters expose either every per-count result or only those
 * up to the best count, and turn stored totals into estimate variances using M minus the count.
 */
package sampling.outliers;

import data.type.Tuple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import math.Totals;

import sampling.outliers.candidates.OutlierCandidates;
import sampling.outliers.measures.MinimizationGoal;

public class ChaudhuriOutlierIndex {
	/**
	 * Index i - 1 of outliers, measures and totals holds the chosen set, its measure and its
	 * totals for i removed tuples; the three lists grow together, one entry per count.
	 */
	private List<List<Tuple>> outliers;
	private List<Double> measures;
	private List<List<Totals>> totals;

	private double initialMeasure;
	private List<Totals> initialTotals;

	/**
	 * Best count found, 0 when no count beats initialMeasure; optMeasure and optTotals then keep
	 * the initial values.
	 */
	private int optNoOutliers;
	private double optMeasure;
	private List<Totals> optTotals;
	
	private int M;

	public ChaudhuriOutlierIndex(OutlierCandidates candidates,
			MinimizationGoal goal, int M) {
		
		
		this.M = M;
		// Cloned first so the initial measure and the per-count clones start from a list separate
		// from the one candidates returns.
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
		// compute fills outliers on its first run, so a second call on the same object throws
		// here.
		if (outliers != null)
			throw new IllegalStateException();
		optMeasure = initialMeasure;
		optTotals = initialTotals;
		optNoOutliers = 0;

		outliers = new ArrayList<List<Tuple>>(M - 1);
		measures = new ArrayList<Double>(M - 1);
		totals = new ArrayList<List<Totals>>(M - 1);
		List<Tuple> candTuples = candidates.getCandidates();
		int size = candTuples.size();
		// Split by position: for 10 candidates, tops is indexes 0 to 3 and bottoms is indexes 5 to
		// 8. Each must hold at least M - 1 tuples, or the get calls below throw
		// IndexOutOfBoundsException.
		List<Tuple> tops = candTuples.subList(0, (size / 2 - 1));
		List<Tuple> bottoms = candTuples.subList(size / 2, size - 1);

		// For each count i, the mixes of the first k tops and the first i - k bottoms, for k from
		// 0 to i, are scored with the measure called with M - i.
		for (int i = 1; i < M; i++) {
			// A fresh clone per count, so the removals for one count do not carry into the next.
			List<Totals> curTotals = GreedyOutlierIndex
					.cloneTotals(initialTotals);
			List<Tuple> curCandidates = new LinkedList<Tuple>();
			for (int k = 0; k < i; k++) {
				curCandidates.add(bottoms.get(k));
			}
			for (Tuple t : curCandidates) {
				for (Totals total : curTotals) {
					total.remove(t);
				}
			}
			List<Tuple> outliersSizeI = new LinkedList<Tuple>();
			outliersSizeI.addAll(curCandidates);
			double selectedMeasure = goal.measure(curTotals, M - i);
			List<Totals> optTotalsI = GreedyOutlierIndex
					.cloneTotals(curTotals);
			// Each pass drops the last tuple of curCandidates, puts the next top at the front, and
			// patches the totals by adding the dropped tuple back and removing the inserted one
			// instead of rebuilding them. For i = 2 the sets scored are {b0,b1}, then {t0,b0},
			// then {t1,t0}.
			for (int j = 0; j < i; j++) {
				Tuple deleteTuple = curCandidates.get(i - 1);
				Tuple insertTuple = tops.get(j);
				curCandidates.remove(i - 1);
				curCandidates.add(0, insertTuple);
				for (Totals total : curTotals) {
					total.add(deleteTuple);
					total.remove(insertTuple);
				}

				double measure = goal.measure(curTotals, M - i);
				if (measure < selectedMeasure) {
					// Copies are taken because curCandidates and curTotals keep changing on later
					// passes.
					outliersSizeI = new LinkedList<Tuple>(curCandidates);
					selectedMeasure = measure;
					optTotalsI = GreedyOutlierIndex.cloneTotals(curTotals);
				}

			}
			outliers.add(outliersSizeI);
			measures.add(selectedMeasure);
			totals.add(optTotalsI);

			// Strict < keeps the smallest count among equal measures, and count 0 unless some
			// count beats the initial measure.
			if (selectedMeasure < optMeasure) {
				optNoOutliers = i;
				optMeasure = selectedMeasure;
				// The same list object as the entry just added to totals.
				optTotals = totals.get(i - 1);
			}
		}

	}

	public List<Tuple> getOutliers() {
		if (getNoOptOutliers() == 0)
			return new ArrayList<Tuple>(0);

		return Collections
				.unmodifiableList(outliers.get(getNoOptOutliers() - 1));
	}

	public List<List<Tuple>> getAllOutliers() {
		return Collections.unmodifiableList(outliers);
	}

	/**
	 * Only the measures for counts 1 through the best count; empty when that is 0.
	 */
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

	/**
	 * With an initial measure of 10 and a best of 4 this gives 0.6, and getFraction gives 0.4.
	 */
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
	 * Count 0 maps to the initial totals with M; otherwise entry noOutliers - 1 is used with M -
	 * noOutliers, so M = 10 and 3 outliers read totals index 2 with 7.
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
