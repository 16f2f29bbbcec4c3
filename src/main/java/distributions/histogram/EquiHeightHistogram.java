package distributions.histogram;

import data.iterator.TupleIterator;
import data.type.Tuple;
import data.type.Value;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Equi-height histogram with k buckets; when compress is set, very frequent values get their own
 * singleton bucket.
 */
public class EquiHeightHistogram extends AbstractHistogramImpl {

	private int k;
	private List<RangeBucket> rangeBuckets;
	private SortedSet<SingletonBucket> singletonBuckets;
	private boolean compress;

	public EquiHeightHistogram(int k, boolean compress) {
		if (k < 1)
			throw new IllegalArgumentException();
		this.k = k;
		this.rangeBuckets = null;
		this.singletonBuckets = null;
		this.compress = compress;
	}

	/**
	 * Sorts once and uses the same list for both phases, so the iterator need not be resettable.
	 */
	public void compute(TupleIterator data) {
		List<Value> values = getSortedValues(data);
		computeBuckets(values);
		computeHistogram(values);
	}

	public void computeBuckets(TupleIterator data) {
		List<Value> values = getSortedValues(data);
		computeBuckets(values);
	}

	private void computeBuckets(List<Value> values) {

		int countValues = values.size();
		this.rangeBuckets = new LinkedList<RangeBucket>();
		this.singletonBuckets = new TreeSet<SingletonBucket>();
		int noSingleton = 0;
		// aussuming that there is no singleton
		double bucketHeight = (double) countValues / (double) k;

		if (compress) {

			List<Value> topKvalues = new Vector<Value>(k);
			List<Integer> topKcounts = new Vector<Integer>(k);

			// choose a list of candidate singletons
			getMostFrequentValues(k - 1, values, topKvalues, topKcounts);

			int countSingleton = 0;
			// At most k - 1 singletons are made, so at least one range bucket remains.
			while ((noSingleton < k - 1) && (countSingleton < countValues)) {

				int maxCount = -1;
				int index = -1;
				int i = 0;
				for (Integer count : topKcounts) {
					if (count > maxCount) {
						maxCount = count;
						index = i;
					}
					i++;
				}

				// no singleton left
				if (maxCount <= bucketHeight)
					break;

				// create a singleton bucket
				SingletonBucket bucket = new SingletonBucket(topKvalues.remove(index));
				singletonBuckets.add(bucket);
				countSingleton += topKcounts.remove(index);
				noSingleton++;

				// refresh buecket height
				bucketHeight = (double) (countValues - countSingleton) / (double) (k - noSingleton);
			}

		}

		// all bucket are singleton - nothing to do more
		if (noSingleton == k)
			return;

		Value lowerBound = null;
		int count = 0;
		int noRange = 0;
		Value lastValue = null;
		int lastValueCount = 0;
		for (Value value : values) {

			// next bucket (start now, end later)
			if (noRange < k - noSingleton - 1) {
				// A boundary is placed only where a new distinct value starts, so equal values are
				// never split across range buckets.
				if (count > bucketHeight) {
					if (!value.equals(lastValue)) {
						noRange++;
						// The bucket ends at whichever boundary leaves its count closer to the
						// height. With height 10, count 12 and 3 copies of the last value, |12 - 3
						// - 10| = 1 beats 2, so those 3 copies move to the next bucket.
						if (Math.abs(count - lastValueCount - bucketHeight) < Math.abs(count - bucketHeight)) {
							// new bucktet ends with last value
							RangeBucket bucket = new RangeBucket(lowerBound, lastValue);
							rangeBuckets.add(bucket);
							lowerBound = lastValue;
							count = lastValueCount;
						} else {
							// new bucktet ends with current value
							RangeBucket bucket = new RangeBucket(lowerBound, value);
							rangeBuckets.add(bucket);
							lowerBound = value;
							count = 0;
						}
					}
				}
			}

			// Values owned by singleton buckets do not count toward range heights.
			if (!singletonBuckets.contains(new SingletonBucket(value))) {
				count++;
				if (value.equals(lastValue))
					lastValueCount++;
				else {
					lastValue = value;
					lastValueCount = 1;
				}
			}

		}

		// add last bucket
		RangeBucket bucket = new RangeBucket(lowerBound, null);
		rangeBuckets.add(bucket);
	}

	public void computeHistogram(TupleIterator data) {
		List<Value> values = getSortedValues(data);
		computeHistogram(values);
	}

	/**
	 * Requires computeBuckets to have run; at least one range bucket always
	 * exists.
	 */
	private void computeHistogram(List<Value> values) {
		
		Iterator<RangeBucket> rangeBucketsIt = this.rangeBuckets.iterator();
		RangeBucket rangeBucket = rangeBucketsIt.next();
		int count = 0;
		int distinct = 0;
		Value lastValue = null;
		for (Value value : values) {
			
			// add value to singleton bucekt
			try {
				// tailSet gives the smallest singleton not below value. It matches only if equal,
				// and it is empty when value is above every singleton.
				SingletonBucket singletonBucket = singletonBuckets.tailSet(new SingletonBucket(value)).first();
				if (singletonBucket.getValue().equals(value)) {
					singletonBucket.add(value);
					continue;
				}
			} catch (NoSuchElementException e) {
				// do nothing here
			}
			
			// Buckets whose upper bound the value reaches are closed first: every copy of a bound
			// value belongs to the next bucket, as in computeBuckets' heights. Data other than
			// computeBuckets' can skip buckets. The last bucket's null upper bound is never
			// compared, because this check only runs while another bucket follows.
			while (rangeBucketsIt.hasNext() && value.compareTo(rangeBucket.getUpperBound()) >= 0) {
				rangeBucket.set(count, distinct);
				rangeBucket = rangeBucketsIt.next();
				count = 0;
				distinct = 0;
			}
			
			// add value to range bucket
			++count;
			if (!value.equals(lastValue)) {
				++distinct;
			}
			lastValue = value;
		}
		rangeBucket.set(count, distinct);
	}

	public void print() {
		System.out.println("RANGE BUCKETS (" + rangeBuckets.size() + ")");
		Iterator<RangeBucket> rangeBucketIterator=this.rangeBuckets.iterator();
		while (rangeBucketIterator.hasNext()) {
			Bucket bucket=rangeBucketIterator.next();
			bucket.print();
		}
		System.out.println("SINGLETON BUCKETS (" + singletonBuckets.size() + ")");
		Iterator<SingletonBucket> singletonBucketIterator=this.singletonBuckets.iterator();
		while (singletonBucketIterator.hasNext()) {
			Bucket bucket=singletonBucketIterator.next();
			bucket.print();
		}
	}
	
	private List<Value> getSortedValues(TupleIterator data) {
		int column=0;
		List<Value> values = new Vector<Value>();
		while (data.hasNext()) {
			Tuple tuple = data.next();
			Value value=tuple.getValue(column);
			values.add(value);
		}
		Collections.sort(values);
		return values;
	}

	/**
	 * Needs values sorted: a strictly greater value starts a new run. Keeps the k runs with the
	 * highest counts, e.g. [1,1,2,3,3,3] with k = 2 gives 1 (2) and 3 (3).
	 */
	private void getMostFrequentValues(int k, List<Value> values, List<Value> topKvalues, List<Integer> topKcounts) {
		// no candidates requested
		if (k < 1) return;
		
		Iterator<Value> valuesIt=values.iterator();
		if (!valuesIt.hasNext()) return;

		Value lastValue=valuesIt.next();
		int lastValueCount=1;
		int smallestCount=-1;
		while (valuesIt.hasNext()) {
			Value currentValue=valuesIt.next();
			if (currentValue.compareTo(lastValue)>0) {
				// Only a strictly larger count replaces an entry, so on ties the earlier, smaller
				// value is kept.
				if ((topKvalues.size()<k) || (lastValueCount>smallestCount)) {
					if (topKvalues.size()>=k) {
						// replace smallest count value with current one
						int index=0;
						for (Integer count: topKcounts) {
							if (count==smallestCount) break;
							++index;
						}
						topKvalues.set(index, lastValue); // overwrite smallest count value
						topKcounts.set(index, lastValueCount); // overwrite smallest count						
					} else {
						// append as we have less than k values
						topKvalues.add(lastValue);
						topKcounts.add(lastValueCount);
					}
					// recompute smallest count
					smallestCount=Integer.MAX_VALUE;
					for (Integer count: topKcounts) {
						if (count<smallestCount) smallestCount=count;
					}
				}
				lastValue=currentValue;
				lastValueCount=1;
			} else {
				lastValueCount++;
			}
		}
		// do similar for lastValue and lastValueCount
		if ((topKvalues.size()<k) || (lastValueCount>smallestCount)) {
			if (topKvalues.size()>=k) {
				// replace smallest count value with current one
				int index=0;
				for (Integer count: topKcounts) {
					if (count==smallestCount) break;
					++index;
				}
				topKvalues.set(index, lastValue); // overwrite smallest count value
				topKcounts.set(index, lastValueCount); // overwrite smallest count
			} else {
				// append as we have less than k values
				topKvalues.add(lastValue);
				topKcounts.add(lastValueCount);
			}
			// no need to recompute smallest count as we are at the end
		}
	}
}
