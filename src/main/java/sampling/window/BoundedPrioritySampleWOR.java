/*
 * Keeps a bounded priority sample without replacement over a time-based sliding window. Each
 * arriving tuple gets a random tag, and the k unexpired tuples with the smallest tags stay as
 * candidates in `items`. Tags of candidates that have left the window move, without their data,
 * into `expiredItems`. A query merges both sets in ascending tag order, takes the first k, and
 * counts only the unexpired entries among them. `nextQuery` lets a caller announce the time of the
 * next query so state can be pruned early; time must then reach that instant before any query
 * method runs.
 */
package sampling.window;

import data.functions.GenericFunction;
import data.functions.NumericFunction;
import data.type.Tuple;

import exceptions.NotImplementedException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import math.random.MyRandom;

import sampling.AbstractSampleImpl;

public class BoundedPrioritySampleWOR extends AbstractSampleImpl implements WindowSample {
	
	/**
	 * Bound on the candidate set, on the expired set and on how many merged entries a query looks
	 * at.
	 */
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
	private DataStructure items;
	/**
	 * Tags of candidates that left the window, with their data removed; they still occupy slots
	 * among the k smallest tags and so push unexpired items out of the sample.
	 */
	private DataStructure expiredItems;
	
	/**
	 * When set, each expired entry's time stamp is pulled back to at most lastArrival -
	 * windowWidth, so it leaves expiredItems sooner.
	 */
	private boolean arrivalOptimization;
	private double lastArrival;
	/**
	 * Time of the last add that found the candidate set full; if it lies at or before now -
	 * windowWidth, every item in the window is a candidate.
	 */
	private double lastRejection;
	
	/**
	 * Time promised by nextQuery(); checked and reset by the query methods.
	 */
	private Double nextQuery;
	


	public BoundedPrioritySampleWOR (int k, NumericFunction timestampFunction, double width, MyRandom random) {
		this.k = k;
		this.timestampFunction = timestampFunction;
		this.windowWidth = width;
		this.random = random;
		
		now = Double.NEGATIVE_INFINITY;
		items = new DataStructure(k);
		expiredItems = new DataStructure(k);
		
		arrivalOptimization = true;
		
		lastArrival = Double.NEGATIVE_INFINITY;
		lastRejection = Double.NEGATIVE_INFINITY;
		
		nextQuery = null;
	}
	
	public BoundedPrioritySampleWOR (int k, NumericFunction timestampFunction, double width) {
		this(k, timestampFunction, width, MyRandom.getInstance());
	}
	
	



	@Override
	public void add(Tuple t) {
		double timestamp = timestampFunction.compute(t);
		advanceTime(timestamp);
		
		lastArrival = timestamp;
		
		double tag = random.nextDouble();
		
		// With k candidates already held, DataStructure.add drops either the new item or the one
		// with the largest tag, so a rejection happens at this instant.
		if (items.size() == k) {
			lastRejection = now;
		}
		items.add(new SampleItem(timestamp, t, tag));
	}

	@Override
	public void advanceTime(double ts) {
		if (ts < now)
			throw new IllegalArgumentException("timestamps must be non-decreasing");

		now = ts;
		
		// Drops candidates at or before the window start; they are returned so their tags can be
		// kept below.
		List<SampleItem> expired = items.expire(now - windowWidth);
		
		// No rejection inside the current window means the candidates hold every unexpired item,
		// so expired tags no longer affect any query.
		if (lastRejection <= now -  windowWidth) {
			// Window was entirely sampled at one point during its life
			expiredItems.clear();
			return;
		}
		
		// Expired tags older than two window widths are discarded first.
		expiredItems.expire(now - 2 * windowWidth);		
		
		for (SampleItem e : expired ) {
			
			// Example: lastArrival 50 and width 10 move a stamp of 45 back to 40.
			if (arrivalOptimization && e.getTimestamp() > lastArrival - windowWidth) {
				e.setTimestamp(lastArrival - windowWidth);
			}
			
			// Only entries newer than now - 2 * windowWidth are kept, and expiredItems keeps at
			// most k of them by smallest tag.
			if (e.getTimestamp() > now - 2 * windowWidth) {
				e.nullifyData();
				expiredItems.add(e);
			}
		}
	}


	@Override
	public void clear() {
		now = Double.NEGATIVE_INFINITY;
		items.clear();
		expiredItems.clear();
		
		lastArrival = Double.NEGATIVE_INFINITY;
		lastRejection = Double.NEGATIVE_INFINITY;
		nextQuery = null;
	}
	
	/**
	 * Throws if time has not yet reached the announced query time, then forgets it so each
	 * announcement covers one query.
	 */
	private void checkValidity() {
		if (nextQuery != null && nextQuery > now)
			throw new IllegalStateException("nextQuery() contract broken");
		nextQuery = null;
	}

	@Override
	public int size() {
		checkValidity();
		
		Iterator<SampleItem> iterator = new DataStructureIterator(k, items, expiredItems);
		int size = 0;
		
		while(iterator.hasNext()) {
			SampleItem item = iterator.next();
			// Skipping entries at or before the window start drops expired tags, which still use
			// up some of the k merged slots.
			if (item.getTimestamp() <= now - windowWidth)
				continue;
			size++;
		}
		
		return size;
	}

	@Override
	public List<Tuple> getSample() {
		checkValidity();
		
		Iterator<SampleItem> iterator = new DataStructureIterator(k, items, expiredItems);
		List<Tuple> result = new ArrayList<>(k);
		
		while(iterator.hasNext()) {
			SampleItem item = iterator.next();
			if (item.getTimestamp() <= now - windowWidth)
				continue;
			result.add(item.getData());
		}
		
		return result;
	}
	
	@Override
	public void print() {
		throw new NotImplementedException();
	}
	
	@Override
	public double estimateCount() {
		// Exact count when nothing was rejected inside the window, otherwise the estimate from
		// count2().
		if (lastRejection <= now - windowWidth)
			return items.size();
		else	
			return count2();
	}
	
	@Override
	public double estimateAvg(NumericFunction f) {
		checkValidity();
	
		Iterator<SampleItem> iterator = new DataStructureIterator(k, items, expiredItems);
		
		int count = 0;
		double sum = 0.0;
		while(iterator.hasNext()) {
			SampleItem item = iterator.next();
			if (item.getTimestamp() <= now - windowWidth)
				continue;
			
			count++;
			sum += f.compute(item.getData());
		}
		
		return (count == 0) ? 0.0 : sum/count;
	}
	
	@Override
	public double estimateSum(NumericFunction f) {
		return estimateSum2(f);
	}
	
	@Override
	public double estimateDistinctValues(GenericFunction f) {
		checkValidity();
	
		Iterator<SampleItem> iterator = new DataStructureIterator(k, items, expiredItems);
		
		Map<Object,Integer> frequencies = new HashMap<>();
		int size = 0;
		while(iterator.hasNext()) {
			SampleItem item = iterator.next();
			if (item.getTimestamp() <= now - windowWidth)
				continue;
			
			size++;
			
			Object key = f.compute(item.getData());
			Integer c = frequencies.get(key);
			c = (c == null) ? 1 : c + 1;
			frequencies.put(key,c);
		}
		
		// An empty sample yields 0 without computing the count estimate.
		if (size == 0) 
			return 0.0;
		
		int f1 = 0;
		for(Integer i : frequencies.values()) {
			if (i == 1)
				f1++;
		}
		
		int f2plus = frequencies.size() - f1;
		System.out.println(f1+" "+f2plus);
		
		double count = this.estimateCount();
		// Singletons are scaled up by the square root of the sampling ratio; for example a count
		// of 100 with 25 sampled items, 10 singletons and 5 repeated values gives 2 * 10 + 5 = 25.
		return Math.sqrt(count / size)* f1 + f2plus;
	}
	
	public double estimateSum1 (NumericFunction f) {
		checkValidity();
		return count1() * estimateAvg(f);
	}
	
	public double estimateSum2 (NumericFunction f) {
		checkValidity();
		return count2() * estimateAvg(f);
	}
	
	/**
	 * Uses the largest tag among unexpired merged entries: with 10 of them and largest tag 0.09
	 * the result is 9 / 0.09 = 100.
	 */
	public double count1 () {
		checkValidity();
		
		Iterator<SampleItem> iterator = new DataStructureIterator(k, items, expiredItems);
		int size = 0;
		double lastTag = -1.0;
		while(iterator.hasNext()) {
			SampleItem item = iterator.next();
			if (item.getTimestamp() <= now - windowWidth)
				continue;
			
			size++;
			lastTag = item.getTag();
		}
		
		if (size == 0)
			return 0.0;
		else
			return (size - 1) / lastTag;
	}
	
	public double count2 () {
		checkValidity();
		
		Iterator<SampleItem> iterator = new DataStructureIterator(k, items, expiredItems);
		int size = 0;
		int sizeAll = 0;
		// Unlike count1, the largest tag is taken over all merged entries, expired ones included.
		double lastTag = -1.0;
		while(iterator.hasNext()) {
			SampleItem item = iterator.next();
			
			sizeAll++;
			lastTag = item.getTag();
			
			if (item.getTimestamp() <= now - windowWidth)
				continue;
			
			size++;
			
		}
		
		// Example: 10 merged entries, 6 unexpired, largest tag 0.05 gives 0.6 * 9 / 0.05 = 108.
		// With no entries this is 0/0, which is NaN.
		return (double) size / sizeAll * (sizeAll - 1) / lastTag;
		
	}
	
	public int nonexpiredSize() {
		return items.size();
	}
	
	public int expiredSize() {
		return expiredItems.size();
	}
	
	public void disableArrivalOptimization() {
		this.arrivalOptimization = false;
	}

	
	public DataStructure getCandidates () {
		return items;
	}
	
	public DataStructure getExpired () {
		return expiredItems;
	}
	
	/**
	 * The announced time must lie strictly after now; state is then reduced to what a query at
	 * that time can use.
	 */
	public void nextQuery(double ts) {
		if (ts <= now)
			throw new IllegalArgumentException();
		
		nextQuery = ts;
		
		// Every current item will have expired by the announced time, so nothing needs to be kept.
		if (nextQuery - windowWidth >= now) {
			items.clear();
			expiredItems.clear();
		} else {			
			expiredItems.expire(nextQuery - 2 * windowWidth);
			
			// Candidates that will be out of the window at query time become expired entries now.
			List<SampleItem> expired = items.expire(nextQuery - windowWidth);
			for(SampleItem e : expired) {
				// The stamp is set to now - windowWidth, so these entries count as expired for any
				// query held at or after the announced time.
				e.setTimestamp(now - windowWidth);
				e.nullifyData();
				expiredItems.add(e);
			}
		}
	}
	
	
	
	/** Merges items and expired items by ascending tag, returning at most k of them. */
	private class DataStructureIterator implements Iterator<SampleItem> {
		
		private Iterator<SampleItem> itemsIt;
		private Iterator<SampleItem> expiredItemsIt;
		
		private SampleItem nextItem;
		private SampleItem nextExpiredItem;
		
		private int remaining;
		

		public DataStructureIterator (int k, DataStructure items, DataStructure expiredItems) {
			// Never yields more than k entries, or more than both sets hold together.
			remaining = Math.min(k, items.size() + expiredItems.size());
			
			itemsIt = items.byTag().iterator();
			nextItem = itemsIt.hasNext() ? itemsIt.next() : null;
			
			expiredItemsIt = expiredItems.byTag().iterator();
			nextExpiredItem = expiredItemsIt.hasNext() ? expiredItemsIt.next() : null; 
			
		}

		@Override
		public boolean hasNext() {
			return remaining > 0;
		}

		@Override
		public SampleItem next() {
			if (!hasNext())
				throw new NoSuchElementException();
			
			remaining--;
			
			SampleItem result;
			// Tags of the two sets are compared; on equal tags the candidate is taken first.
			if (nextItem == null || 
					(nextExpiredItem != null && nextItem.getTag() > nextExpiredItem.getTag())) {
				result = nextExpiredItem;
				nextExpiredItem = expiredItemsIt.hasNext() ? expiredItemsIt.next() : null;
			} else {
				result = nextItem;
				nextItem = itemsIt.hasNext() ? itemsIt.next() : null;
			}
			
			return result;
		}

		@Override
		public void remove() {
			throw new NotImplementedException();
		}
	
	}


}
