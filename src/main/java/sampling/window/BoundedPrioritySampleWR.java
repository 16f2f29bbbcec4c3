/*
 * Keeps k independent one-item samples of a time-based sliding window, which together form a
 * sample with replacement. Slot i holds the unexpired item with the smallest tag drawn for that
 * slot, plus one expired entry without data. Each add draws a fresh tag for every slot. A slot
 * contributes to a query only if its current item has a smaller tag than the expired entry in the
 * same slot. advanceTime moves current items into the expired array and drops expired entries
 * older than two window widths.
 */
package sampling.window;

import data.functions.NumericFunction;
import data.type.Tuple;

import exceptions.NotImplementedException;

import java.util.ArrayList;
import java.util.List;

import math.random.MyRandom;

import sampling.AbstractSampleImpl;

/**
 * Bounded-priority sample with replacement for a time-based sliding window.
 */
public class BoundedPrioritySampleWR extends AbstractSampleImpl implements WindowSample {
	
	private int k;
	
	/** Time stamps */
	private NumericFunction timestampFunction;


	/** Window width */
	private double windowWidth;
	
	/** Pseudo-random generator */
	private MyRandom random;
	
	/** Current time instant */ 
	private double now;
	
	/** Current set of unexpired items */ 
	private SampleItem[] items;
	/**
	 * Per slot, the last current item that left the window; its data is nulled and only its tag
	 * matters.
	 */
	private SampleItem[] expiredItems;



	

	public BoundedPrioritySampleWR (int k, NumericFunction timestampFunction, double width, MyRandom random) {
		this.k = k;
		this.timestampFunction = timestampFunction;
		this.windowWidth = width;
		this.random = random;
		
		now = Double.NEGATIVE_INFINITY;
		items = new SampleItem[k];
		expiredItems = new SampleItem[k];
	}
	
	public BoundedPrioritySampleWR (int k, NumericFunction timestampFunction, double width) {
		this(k, timestampFunction, width, MyRandom.getInstance());
	}
	




	@Override
	public void add(Tuple t) {
		double timestamp = timestampFunction.compute(t);
		advanceTime(timestamp);

		
		for(int i = 0; i < k; i++) {
			double tag = random.nextDouble();
			
			// Each slot draws its own tag, so one tuple can win several slots.
			if (items[i] == null || tag < items[i].getTag()) {
				items[i] = new SampleItem(timestamp, t, tag);
			}
		}
	}

	@Override
	public void advanceTime(double ts) {
		if (ts < now)
			throw new IllegalArgumentException("timestamps must be non-decreasing");
		
		now = ts;
		
		for (int i = 0; i < k; i++) {
			
			// An expiring current item overwrites whatever expired entry the slot already held.
			if (items[i] != null && items[i].getTimestamp() <= now - windowWidth) {
				expiredItems[i] = items[i];
				items[i] = null;
				expiredItems[i].nullifyData();
			}
			
			// Expired entries are dropped once they are two window widths old.
			if (expiredItems[i] != null && expiredItems[i].getTimestamp() <= now - 2 * windowWidth) {
				expiredItems[i] = null;
			}
		}
	}


	@Override
	public void clear() {
		now = Double.NEGATIVE_INFINITY;
		
		for(int i = 0; i < k; i++) {
			items[i] = null;
			expiredItems[i] = null;
		}
	}
	
	/**
	 * Does nothing; it is called by the query methods.
	 */
	private void checkValidity() {
	}

	@Override
	public int size() {
		checkValidity();
	
		int size = 0;
		for (int i = 0; i < k; i++) {

			SampleItem current = items[i];
			SampleItem expired = expiredItems[i];
			
			if (current == null) {
				continue;
			} else if (expired == null || current.getTag() < expired.getTag()) {
				size++;
			}
		}
		
		return size;
	}

	@Override
	public List<Tuple> getSample() {
		checkValidity();

		List<Tuple> result = new ArrayList<>(k);
		
		for (int i = 0; i < k; i++) {

			SampleItem current = items[i];
			SampleItem expired = expiredItems[i];
			
			if (current == null) {
				continue;
			} else if (expired == null || current.getTag() < expired.getTag()) {
				result.add(current.getData());
			}
		}
		
		return result;
	}
	
	@Override
	public void print() {
		throw new NotImplementedException();
	}
	
	@Override
	public double estimateCount() {
		checkValidity();
		
		int noCurrent = 0;
		int noExpired = 0;
		double sumTags = 0.0;
		
		for (int i = 0; i < k; i++) {

			SampleItem current = items[i];
			SampleItem expired = expiredItems[i];
			
			// Each non-empty slot adds the smaller of its two tags; the slot counts as current
			// only if that tag belongs to the current item.
			if (current == null && expired == null) {
				continue;
			} else if (current != null && (expired == null || current.getTag() < expired.getTag())) {
				sumTags += current.getTag();
				noCurrent++;
			} else {
				sumTags += expired.getTag();
				noExpired++;
			}
		}
		
		if (noCurrent + noExpired == 0)
			return 0.0;
		else
			return (double) noCurrent / (noCurrent + noExpired) 
					* (noCurrent + noExpired - 1) / sumTags;
	}
	
	@Override
	public double estimateAvg(NumericFunction f) {
		checkValidity();
	
		int size = 0;
		double sum = 0.0;
		for (int i = 0; i < k; i++) {

			SampleItem current = items[i];
			SampleItem expired = expiredItems[i];
			
			if (current == null) {
				continue;
			} else if (expired == null || current.getTag() < expired.getTag()) {
				size++;
				sum += f.compute(current.getData());
			}
			
		}
		
		return (size == 0) ? 0.0 : sum/size;
	}

	




}
