package sampling.window.stratified;

import data.functions.NumericFunction;
import data.type.Tuple;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import math.MathTools;
import math.random.MyRandom;

import sampling.AbstractSampleImpl;
import sampling.window.WindowSample;

/**
 * Basic comparability version of a stratified sample. Can be used with different
 * sampling strategies (to be implemented in the subclasses).
 */
public abstract class AbstractStratifiedWindowSample extends AbstractSampleImpl implements WindowSample {
	
	protected int l;
	protected int n;
	protected NumericFunction timestampFunction;
	protected double windowWidth;
	protected MyRandom random;
	protected List<Stratum> strata;
	
	// runtime variables:
	protected double now;
	protected int ls;    // current value of sum(stratum.count(), stratum \in strata)
	protected long qs;   // current value of sum(stratum.count()^2, stratum \in strata)
	
	/**
	 * 
	 * @param l maximum number of buckets
	 * @param n bucket size limit
	 * @param timestampFunction
	 * @param width
	 * @param random
	 */
	public AbstractStratifiedWindowSample(int l, int n, NumericFunction timestampFunction, double width, MyRandom random) {
		if (l < 2)
			throw new IllegalArgumentException("l must be at least 2");
		this.l = l;
		this.n = n;
		this.strata = new LinkedList<Stratum>();
		this.timestampFunction = timestampFunction;
		this.windowWidth = width;
		this.random = random;
		
		// NEGATIVE_INFINITY lets the first timestamp pass the monotonicity check.
		this.now = Double.NEGATIVE_INFINITY;
		this.ls = 0;
		this.qs = 0;
	}
	
	@Override
	public void add(Tuple t) {
		// Expired strata are dropped before organizeStrata() runs, so it only sees live ones.
		advanceTime(timestampFunction.compute(t));
		organizeStrata();
		if (strata.size() == 0)
			throw new IllegalStateException();
		Stratum lastStratum = strata.get(strata.size()-1);
		int c = lastStratum.count();
		lastStratum.add(t);
		ls++;
		// (c+1)^2 - c^2 = c^2 + 2c + 1 - c^2 = 2c + 1
		qs += MathTools.square(c+1L) - MathTools.square((long) c);
	}
	
	/*
	 * Subclasses can call advanceTime() method in their add() method if it was not already called
	 */
	@Override
	public void advanceTime(double timestamp) {
		// Equal timestamps are accepted.
		if (now > timestamp)
			throw new IllegalArgumentException("Timestamps have to be monotonically increasing");
		now = timestamp;
		// strata list is sorted, expired strata are in the beginning
		while (strata.size()>0 && strata.get(0).isExpired(now-windowWidth)) {
			Stratum expiredStratum = strata.remove(0);
			ls -= expiredStratum.count();
			qs -= MathTools.square((long) expiredStratum.count());
		}
	}
	
	/**
	 * Updates the strata before the new tuple is inserted (+ advanceTime() method).
	 * Creates new strata, merges strata.
	 * It is guaranteed that strata.size()>0 after this method returns (will be checked
	 * by add() method).
	 */
	protected abstract void organizeStrata();
	
	/**
	 * Adds a new stratum to the end of the list (a newer stratum is closer to the
	 * end of the list).
	 * Will only be used by subclasses, therefore is "protected".
	 */
	protected void addStratum() {
		if (strata.size() > l)
			throw new IllegalStateException("stratum list is full");
		Stratum s = new Stratum(n, timestampFunction, random);
		strata.add(s);
	}
	
	/**
	 * Merges strata[i] into strata[i-1].
	 * @param i
	 */
	protected void merge(int i) {
		if (i < 1 || i >= strata.size())
			throw new IllegalArgumentException();
		Stratum retained = strata.get(i-1);
		Stratum removed = strata.remove(i);
		// Both old squares must be removed before retained.merge() changes retained.count(). E.g.
		// counts 3 and 4: qs -= 9+16, then += 49, a net +24 = 2*3*4.
		qs += - MathTools.square((long) retained.count()) - MathTools.square((long) removed.count());
		retained.merge(removed);
		qs += MathTools.square((long) retained.count());
	}
	
	@Override
	public void print() {
		System.out.print(getCve() + "\t");
		for (int i=0; i<strata.size(); ++i)
			System.out.print(strata.get(i).netSize(now - windowWidth) + ":" + strata.get(i).count() + " ");
		System.out.println();
	}
	
	@Override
	public void clear() {
		strata.clear();
		now = Double.NEGATIVE_INFINITY;
		ls = 0;
		qs = 0;
	}
	
	@Override
	public double estimateCount() {
		double result = 0;
		for (Stratum s: strata) {
			// Only strata that straddle the window start are estimated; all others count in full.
			if (s.isExpiring(now - windowWidth))
				result += s.estimateCount(now - windowWidth, now);
			else
				result += s.count();
		}
		return result;
	}
	
	@Override
	public double estimateAvg(NumericFunction f) {
		double c = estimateCount();
		if (c > 0)
			return estimateSum(f) / c;
		return 0;
	}
	
	@Override
	public double estimateSum(NumericFunction f) {
		double result = 0;
		for (Stratum s: strata)
			result += s.estimateSum(f, now - windowWidth, now);
		return result;
	}
	
	@Override
	public Collection<Tuple> getSample() {
		List<Tuple> result = new ArrayList<Tuple>(l*n);
		for (Stratum s: strata)
			result.addAll(s.getSample());
		return result;
	}
	
	/**
	 * Gets the coefficient of variation of the stratified sample.
	 * @return the coefficient of variation
	 */
	public double getCve() {
		return getCve(ls, qs, l);
	}
	
	/**
	 * Returns the variance of the stratified sample.
	 * @return the variance
	 */
	public double getVariance() {
		return getVariance(ls, qs, l);
	}
	
	/**
	 * Returns the variance of the given stratified sample.
	 * @param ls the sum of stratum counts
	 * @param qs the sum of squared stratum counts
	 * @param l the maximum number of strata (needed to compute the mean)
	 * @return the variance of the stratified sample
	 */
	protected static double getVariance(double ls, double qs, int l) {
		// The mean divides by l, the maximum number of strata, so missing strata count as empty.
		// E.g. l=4, counts [2,2]: ls=4, qs=8, variance 8/4-1=1, CV 1/1=1.
		if (ls == 0)
			return 0;
		// NOTE: if l changes from within class, recompute during runtime
		return qs / l - MathTools.square(ls / l);
	}
	
	/**
	 * Returns the coefficient of variation of a stratified sample with
	 * the values ls, qs.
	 * @param ls sum of stratum counts
	 * @param qs sum of squared stratum counts
	 * @param l number of strata
	 * @return the coefficient of variation
	 */
	protected static double getCve(double ls, double qs, int l) {
		// A zero ls returns 0 instead of dividing by a zero mean.
		if (ls == 0)
			return 0;
		double var = getVariance(ls, qs, l);
		return Math.sqrt(var) / (ls / l);
	}
	
	public int getNoNonEmptyStrata() {
		return strata.size();
	}

	public int getSumOfStrataSizes() {
		return ls;
	}
	
	public long getSumOfSquaredStrataSizes() {
		return qs;
	}
}
