/*
 * Chooses outliers greedily over up to M - 1 rounds. Each round scores every remaining candidate
 * with the MinimizationGoal and removes the lowest-scoring one from the supplied
 * OutlierCandidates. That tuple is recorded with its measure and a copy of the totals that follow
 * its removal. The best round count is the one with the lowest measure, kept only if it beats the
 * measure of the untouched totals. cloneTotals is also called from ChaudhuriOutlierIndex.
 */
package sampling.outliers;

import data.type.Tuple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import math.Totals;

import sampling.outliers.candidates.OutlierCandidates;
import sampling.outliers.measures.MinimizationGoal;

public class GreedyOutlierIndex {
	/**
	 * Single tuples in selection order, so the first k entries form the greedy set of size k.
	 */
	private List<Tuple> outliers;
	private List<Double> measures;
	private List<List<Totals>> totals;

	private double initialMeasure;
	private List<Totals> initialTotals;

	private int optNoOutliers;
	private double optMeasure;
	private List<Totals> optTotals;
	
	private int M;

	public GreedyOutlierIndex(OutlierCandidates candidates,
			MinimizationGoal goal, int M) {
		
		
		this.M = M;
		// Cloned before compute, so the snapshot is taken before any candidates.remove call.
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
		optMeasure = initialMeasure;
		optTotals = initialTotals;
		optNoOutliers = 0;

		outliers = new ArrayList<Tuple>(M - 1);
		measures = new ArrayList<Double>(M - 1);
		totals = new ArrayList<List<Totals>>(M - 1);
		

		for (int i = 1; i < M; i++) {

			// Read again each round because the previous round called candidates.remove, which may
			// change what candidates reports.
			List<Totals> currentTotals = candidates.getTotals();
			Iterator<Tuple> it = candidates.getCandidates().iterator();
			// Needs at least one remaining candidate; with none, the iterator throws
			// NoSuchElementException.
			Tuple selectedOutlier = it.next();
			double selectedMeasure = goal.measure(currentTotals, M - i,
					selectedOutlier);

			while (it.hasNext()) {
				Tuple outlier = it.next();
				double measure = goal.measure(currentTotals, M - i, outlier);
				// Strict < keeps the earliest candidate in iteration order on ties.
				if (measure < selectedMeasure) {
					selectedOutlier = outlier;
					selectedMeasure = measure;
				}
			}

			// The removal acts on the caller's OutlierCandidates. The totals it reports afterwards
			// are cloned into a new list for this round's entry.
			candidates.remove(selectedOutlier);
			outliers.add(selectedOutlier);
			measures.add(selectedMeasure);
			totals.add(cloneTotals(candidates.getTotals()));

			// Selections accumulate, so a best count of i means outliers 0 through i - 1.
			if (selectedMeasure < optMeasure) {
				optNoOutliers = i;
				optMeasure = selectedMeasure;
				optTotals = totals.get(i - 1);
			}
			
			
		}

	}

	/**
	 * The prefix of the selection order up to the best count; empty when that count is 0.
	 */
	public List<Tuple> getOutliers() {
		return Collections.unmodifiableList(outliers.subList(0,
				getNoOptOutliers()));
	}

	public List<Tuple> getAllOutliers() {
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
	 * Entry noOutliers - 1 holds the totals after that many greedy removals and is read with M -
	 * noOutliers; 0 uses the initial totals with M.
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
