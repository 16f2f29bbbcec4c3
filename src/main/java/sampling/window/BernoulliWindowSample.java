package sampling.window;

import data.functions.NumericFunction;
import data.type.Tuple;

import exceptions.NotImplementedException;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import math.random.MyRandom;

import sampling.AbstractSampleImpl;

/**
 * A Bernoulli sample of a time-based sliding window.
 */
public class BernoulliWindowSample extends AbstractSampleImpl implements WindowSample {
	
	/** Probability that an item is included in the sample */
	private double q; 

	/** Time stamps */
	private NumericFunction timestampFunction;

	/** Window width */
	private double windowWidth;

	/** Pseudo-random generator */
	private MyRandom random;
	
	/** Current time instant */ 
	private double now;
	
	/** Current set of items in the window */ 
	private List<Tuple> items;
	
	/**
	 * Initialize the sampler
	 * @param q	item acceptance probability
	 * @param timestampFunction function computing the time stamp of a tuple
	 * @param width window width
	 * @param random pseudo-random generator
	 */
	public BernoulliWindowSample (double q, NumericFunction timestampFunction, double width, MyRandom random) {
		this.q = q;
		this.timestampFunction = timestampFunction;
		this.windowWidth = width;
		this.random = random;
		
		// Negative infinity lets the first timestamp pass the non-decreasing check.
		now = Double.NEGATIVE_INFINITY;
		items = new LinkedList<Tuple>();
	}
	
	public BernoulliWindowSample (double q, NumericFunction timestampFunction, double width) {
		this(q, timestampFunction, width, MyRandom.getInstance());
	}
	



	@Override
	public void add(Tuple t) {
		double timestamp = timestampFunction.compute(t);
		// Expiry and the ordering check run before sampling, so a tuple with an earlier timestamp
		// throws and is never kept.
		advanceTime(timestamp);
		// Each tuple is kept independently with probability q, so the expected size is q times the
		// number of tuples in the window.
		if (random.nextDouble() < q)
			items.add(t);
	}

	@Override
	public void advanceTime(double ts) {
		if (ts < now)
			throw new IllegalArgumentException("timestamps must be non-decreasing");
		now = ts;
		
		// items are kept in arrival order, so expired ones are at the front
		ListIterator<Tuple> it = items.listIterator();
		while(it.hasNext()) {
			Tuple t = it.next();
			// A tuple is live only while its timestamp is strictly greater than now - width. With
			// width 10 and now 25, a tuple at 15 is dropped and one at 15.5 stays.
			if (timestampFunction.compute(t) > now - windowWidth) {
				break;
			} else {
				it.remove();
			}
		}
	}


	@Override
	public void clear() {
		now = Double.NEGATIVE_INFINITY;
		items.clear();
	}
	

	@Override
	public int size() {
		return items.size();
	}

	@Override
	public List<Tuple> getSample() {
		// Read-only view of the live list.
		return Collections.unmodifiableList(items);
	}
	
	@Override
	public void print() {
		throw new NotImplementedException();
	}

}
