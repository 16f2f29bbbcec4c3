package sampling.window.stratified;

import data.functions.NumericFunction;

import math.random.MyRandom;

public class EquiWidthStratifiedWindowSample extends AbstractStratifiedWindowSample {

	private double lastCreated;
	
	public EquiWidthStratifiedWindowSample(int l, int n, NumericFunction timestampFunction,
			double width, MyRandom random) {
		super(l, n, timestampFunction, width, random);
		lastCreated = Double.NEGATIVE_INFINITY;
	}

	@Override
	public void clear() {
		super.clear();
		lastCreated = Double.NEGATIVE_INFINITY;
	}

	@Override
	protected void organizeStrata() {
		// Strictly more than windowWidth/(l-1) must pass since the last creation, and l>=2 rules
		// out division by zero. E.g. width 10, l=6: a new stratum on the first arrival more than 2
		// time units after the last one.
		if (strata.size() == 0 || lastCreated + windowWidth / (l-1) < now) {
			// in the first case: create first stratum
			// in the second case: the last stratum has covered its width of windowWidth/(l-1)
			lastCreated = now;
			addStratum();
		}
	}
}
