package sampling.window.stratified;

import data.functions.ConstantFunction;
import data.functions.NumericFunction;
import data.type.Tuple;

import math.random.MyRandom;

import sampling.reservoir.ReservoirSample;

/**
 * A reservoir sample that keeps track of the range of timestamps it covers.
 */
public class Stratum extends ReservoirSample {

	private NumericFunction timestampFunction;
	private double low, high;

	/**
	 * Until the first add, low is -infinity and high is +infinity, so isExpiring is true and
	 * isExpired is false for any finite window start.
	 */
	public Stratum(int n, NumericFunction timestampFunction, MyRandom random) {
		super(null, n, random);
		this.timestampFunction = timestampFunction;
		this.low = Double.NEGATIVE_INFINITY;
		this.high = Double.POSITIVE_INFINITY;
	}

	@Override
	public void add(Tuple t) {
		// The first tuple fixes both bounds. Later tuples only move high, so low stays the first
		// timestamp and high the latest. The bounds hold only if tuples arrive in non-decreasing
		// timestamp order.
		if (count() == 0) {
			low = high = this.timestampFunction.compute(t);
		} else {
			high = this.timestampFunction.compute(t);
		}
		super.add(t);
	}

	@Override
	public void remove(Tuple t) {
		// Tuples leave a stratum only by expiring against the window start, never one at a time.
		throw new UnsupportedOperationException();
	}

	/**
	 * Merges another stratum into this one.
	 * 
	 * @param other
	 *            The other stratum.
	 */
	public void merge(Stratum other) {
		this.low = Math.min(this.low, other.low);
		this.high = Math.max(this.high, other.high);
		// With count at most targetSize, the other reservoir still holds every tuple it has seen,
		// so its tuples are added directly.
		if (other.count <= targetSize) {
			this.addAll(other.sample);
		} else {
			// Otherwise both reservoirs are combined. Count is raised by hand because the sample
			// is replaced directly rather than through add.
			ReservoirSample mergedSample = merge(this, other);
			this.sample.clear();
			this.sample.addAll(mergedSample.getSample());
			this.count += other.count();
		}
	}

	public double low() {
		return low;
	}

	public double high() {
		return high;
	}

	/**
	 * Determines whether the stratum is about to expire, i.e. whether at least
	 * one tuple in the stratum has expired according to the given window start
	 * 
	 * @param windowStart
	 *            The current start of the window.
	 * @return true, iff the low value is less than or equal to the given window
	 *         start.
	 */
	public boolean isExpiring(double windowStart) {
		return low <= windowStart;
	}

	/**
	 * Determines whether the stratum has already been expired, i.e. all tuples
	 * in the stratum have already expired according to the given window start
	 * 
	 * @param windowStart
	 *            The current start of the window.
	 * @return true, iff the high value is less than or equal to the given
	 *         window start.
	 */
	public boolean isExpired(double windowStart) {
		return high <= windowStart;
	}

	/**
	 * Computes the net size of the stratum, i.e. the number of sampled tuples
	 * that have not yet expired according to the given window start.
	 * 
	 * @param windowStart
	 *            The current start of the window.
	 * @return The number of non-expired tuples. Equals size() if
	 *         isExpiring(windowStart) is false.
	 */
	public int netSize(double windowStart) {
		// If low is above the window start, every timestamp is, so no scan is needed.
		if (!isExpiring(windowStart)) {
			return size();
		} else {
			// Count manually
			int result = 0;
			for (Tuple t : sample) {
				// Strictly greater: a tuple stamped exactly at windowStart counts as expired,
				// matching the <= in isExpiring.
				if (timestampFunction.compute(t) > windowStart) {
					result++;
				}
			}
			return result;
		}
	}

	/**
	 * Estimates the number of elements in the stratum whose timestamp lies
	 * inside the interval (from,to].
	 * 
	 * @param from
	 *            Start timestamp (exclusive)
	 * @param to
	 *            End timestamp (inclusive)
	 * @return The estimated number of elements.
	 */
	public double estimateCount(double from, double to) {
		// A count is the sum of the constant 1 over the interval.
		return this.estimateSum(new ConstantFunction(1.0), from, to);
	}

	/**
	 * Estimates the sum considering only the elements of the stratum whose
	 * timestamp lies inside the interval (from,to].
	 * 
	 * @param f
	 *            The function whose sum is to be estimated.
	 * @param from
	 *            Start timestamp (exclusive)
	 * @param to
	 *            End timestamp (inclusive)
	 * @return The estimated sum. Computed with super.estimateSum on a function
	 *         that returns f(t) iff the timestamp of t lies inside the interval
	 *         (from,to] and 0 otherwise.
	 */
	public double estimateSum(final NumericFunction f, final double from, final double to) {
		NumericFunction fp = new NumericFunction() {
			@Override
			public Double compute(Tuple t) {
				// Tuples outside (from,to] contribute 0, so the whole sample keeps its weight in
				// the estimate.
				if (timestampFunction.compute(t) <= from || timestampFunction.compute(t) > to) {
					return 0.0;
				} else {
					return f.compute(t);
				}
			}
		};

		return super.estimateSum(fp);
	}

}
