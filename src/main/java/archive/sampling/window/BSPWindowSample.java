/*
 * Keeps a bounded random sample of the tuples whose timestamp lies within the last windowWidth
 * time units. Each add moves the clock to the tuple's timestamp, drops expired tuples from the
 * front of the list, then admits the tuple with probability q. If the list then holds more than M
 * tuples, subsample thins it and lowers q. Timestamps must arrive in nondecreasing order, because
 * expiry scans the list from its oldest end.
 */
package archive.sampling.window;

import data.functions.NumericFunction;
import data.type.Tuple;

import exceptions.NotImplementedException;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import math.random.MyRandom;

import sampling.AbstractSampleImpl;

public class BSPWindowSample extends AbstractSampleImpl {

	private int M;

	private NumericFunction timestampFunction;

	private double windowWidth;

	private MyRandom random;

	private double now;

	private double q;

	private List<Tuple> sample;

	public BSPWindowSample(int M, NumericFunction timestampFunction,
			double width, MyRandom random) {
		this.M = M;
		this.timestampFunction = timestampFunction;
		this.windowWidth = width;
		this.random = random;
		this.now = Double.NEGATIVE_INFINITY;
		this.sample = new LinkedList<Tuple>();
		this.q = 1;
	}

	public BSPWindowSample(int M, NumericFunction timestampFunction, double width) {
		this(M, timestampFunction, width, new MyRandom());
	}

	@Override
	public void add(Tuple t) {
		double timestamp = timestampFunction.compute(t);
		if (timestamp < now) {
			throw new IllegalArgumentException();
		}
		now = timestamp;
		this.advanceTime();
		if (random.nextDouble() < this.q) {
			sample.add(t);
			subsample();
		}
	}
	
	public void advanceTime() {
		Iterator<Tuple> iter = sample.iterator();
		while (iter.hasNext()) {
			Tuple t = iter.next();
			// The scan stops at the first tuple still inside the window, which is sound only
			// because add appends in timestamp order, so every later tuple is newer.
			if (timestampFunction.compute(t) > now - windowWidth) {
				break;
			}
			iter.remove();
		}
	}

	private void subsample() {
		if (sample.size() > M) {
			double p = .95;
			while (sample.size() > M) {
				Iterator<Tuple> iter = sample.iterator();
				while (iter.hasNext()) {
					iter.next();
					if (!(random.nextDouble() < p)) {
						iter.remove();
					}
				}
				// Each thinning round scales q by the same 0.95, e.g. two rounds leave q = 0.9025,
				// and q only returns to 1 through clear.
				this.q *= p;
			}
		}
	}

	@Override
	public void clear() {
		this.now = Double.NEGATIVE_INFINITY;
		this.sample.clear();
		this.q = 1;
	}

	@Override
	public List<Tuple> getSample() {
		return sample;
	}

	@Override
	public int size() {
		return sample.size();
	}

	@Override
	public void print() {
		throw new NotImplementedException();
	}
}
