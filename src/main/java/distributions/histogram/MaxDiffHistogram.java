package distributions.histogram;

import data.iterator.TupleIterator;
import data.type.Tuple;
import data.type.Value;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * Equi-depth-free range histogram: bucket boundaries are placed at the k - 1 sorted values whose
 * difference to their predecessor is largest, measured as set by TYPE.
 */
public class MaxDiffHistogram extends AbstractHistogramImpl {
	
	public static enum TYPE {VS, VF, VA}
	
	private int k;
	private List<RangeBucket> rangeBuckets;
	private TYPE type;
	
	public MaxDiffHistogram(int k, TYPE type) {
		if (k < 1)
			throw new IllegalArgumentException();
		this.k = k;
		this.rangeBuckets = null;
		this.type = type;
	}
	
	@Override
	public void compute(TupleIterator data) {
		// get sorted values for better performance
		List<Value> values = getSortedValues(data);

		// build buckets
		computeBuckets(values);

		// compute histogram
		computeHistogram(values);
	}

	@Override
	public void computeBuckets(TupleIterator data) {
		// get sorted values for better performance
		List<Value> values = getSortedValues(data);

		// build buckets
		computeBuckets(values);
	}
	
	/**
	 * Buckets are half-open on the left: a bucket covers [lower, upper), and null marks an
	 * unbounded side.
	 */
	private void computeBuckets(List<Value> values) {
		rangeBuckets = new LinkedList<RangeBucket>();

		// in case the number of buckets equals one, then there is no need for further computations
		if (k == 1) {
			RangeBucket bucket;
			bucket = new RangeBucket(null, null);
			rangeBuckets.add(bucket);
			return;
		}

		// The size is initial capacity only; the list starts empty and holds at most k - 1
		// boundaries, fewer if the data has fewer distinct values.
		List<Value> maxDiffValues = new Vector<Value>(k - 1);
		getBoundaryElements(k - 1, values, maxDiffValues);
		if (maxDiffValues.isEmpty()) {
			rangeBuckets.add(new RangeBucket(null, null));
			return;
		}

		// Sorted by value, since replacements in getBoundaryElements leave the list in arbitrary
		// order.
		Collections.sort(maxDiffValues);

		RangeBucket bucket = new RangeBucket(null, maxDiffValues.get(0));
		rangeBuckets.add(bucket);

		int i = 0;
		for (i = 0; i < maxDiffValues.size() - 1; i++) {
			bucket = new RangeBucket(maxDiffValues.get(i), maxDiffValues.get(i + 1));
			rangeBuckets.add(bucket);
		}

		if (k > 1) {
			bucket = new RangeBucket(maxDiffValues.get(i), null);
			rangeBuckets.add(bucket);
		}
	}
	
	@Override
	public void computeHistogram(TupleIterator data) {
		// get sorted values for better performance
		List<Value> values = getSortedValues(data);

		// compute histogram
		computeHistogram(values);
	}

	/**
	 * Requires computeBuckets to have run, and values to be sorted, because buckets are filled in
	 * one forward pass.
	 */
	private void computeHistogram(List<Value> values) {
		Iterator<RangeBucket> rangeBucketsIt = this.rangeBuckets.iterator();
		RangeBucket rangeBucket = rangeBucketsIt.next();

		int count = 0;
		int distinct = 0;
		Value lastValue = null;
		
		for (Value value : values) {
			// Advance past every bucket whose upper bound the value reaches, since the boundaries
			// may come from other data. The hasNext check keeps the last bucket's null upper
			// bound from ever being compared.
			while (rangeBucketsIt.hasNext() && value.compareTo(rangeBucket.getUpperBound()) >= 0) {
				rangeBucket.set(count, distinct);
				rangeBucket = rangeBucketsIt.next();
				count = 0;
				distinct = 0;
			}
			
			count++;
			// Sorted input makes equal values adjacent, so comparing with the previous value
			// counts distinct ones.
			if (!value.equals(lastValue)) {
				distinct++;
			}
			
			lastValue = value;
		}
		
		// do not forget the last bucket! 
		rangeBucket.set(count, distinct);
	}
	
	@Override
	public void print() {
		System.out.println("RANGE BUCKETS (" + this.rangeBuckets.size() + ")");
		for (Bucket bucket : this.rangeBuckets) {
			bucket.print();
		}
	}
	
	/**
	 * Only column 0 is read.
	 */
	private List<Value> getSortedValues(TupleIterator data) {
		int column = 0;

		// fetch values from the tuples and sort them for better performance
		List<Value> values = new Vector<Value>();
		while (data.hasNext()) {
			Tuple tuple = data.next();
			Value value = tuple.getValue(column);
			values.add(value);
		}
		Collections.sort(values);
		
		return values;
	}
	
	/**
	 * Keeps the k distinct values with the largest difference to their predecessor. Example with
	 * VS, k = 1, values 1,1,2,5,6: the gaps are 1 for 2, 3 for 5 and 1 for 6, so 5 is chosen.
	 */
	private void getBoundaryElements(int k, List<Value> values, List<Value> maxDiffValues) {
		Iterator<Value> valuesIt = values.iterator();

		if (!valuesIt.hasNext()) {
			return;
		}
		
		// set metadata
		List<Double> maxDifferences = new Vector<Double>(k);

		// auxiliary variables to estimate elements inside the inspected window
		Value lastValue = valuesIt.next();
		int lastValueCount = 1;
		// The first value has no predecessor, so its spread is taken as 1.
		double lastValueSpread = 1;
		Value currentValue = lastValue;
		int currentValueCount = 0;
		double currentValueSpread = 0;
		double currentDifference = -1;
		double smallestDifference = -1;

		// set currentValue
		while (valuesIt.hasNext()) {
			Value nextValue = valuesIt.next();
			if (nextValue.compareTo(lastValue) > 0) {
				currentValueSpread = nextValue.getDouble() - currentValue.getDouble();
				currentValue = nextValue;
				currentValueCount = 1;
				break;
			}
			else {
				lastValueCount++;
			}
		}
		
		// begin window processing
		while (valuesIt.hasNext()) {
			// get next value and compare it to the current value
			Value nextValue = valuesIt.next();
			if (nextValue.compareTo(currentValue) > 0) {
				// compute the current difference according to the chosen type
				if (this.type.equals(TYPE.VS)) {
					currentDifference = currentValue.getDouble() - lastValue.getDouble();
				}
				else if (this.type.equals(TYPE.VF)) {
					currentDifference = Math.abs(currentValueCount - lastValueCount);
				}
				else if (this.type.equals(TYPE.VA)) {
					currentDifference = Math.abs(currentValueCount * currentValueSpread - lastValueCount * lastValueSpread);
				}

				// A candidate replaces the current smallest only if strictly larger, so on ties
				// the earlier value stays.
				if (maxDiffValues.size() < k || currentDifference > smallestDifference) {
					if (maxDiffValues.size() >= k) {
						int index = 0;
						for (double diff : maxDifferences) {
							if (diff == smallestDifference) {
								break;
							}
							index++;
						}
						
						maxDiffValues.set(index, currentValue);
						maxDifferences.set(index, currentDifference);
					}
					else {
						maxDifferences.add(currentDifference);
						maxDiffValues.add(currentValue);
					}
					
					// Recomputed over all kept differences after every change.
					smallestDifference = Double.POSITIVE_INFINITY;
					for (double diff : maxDifferences) {
						if (diff < smallestDifference) {
							smallestDifference = diff;
						}
					}
				}

				lastValueSpread = currentValueSpread;
				lastValue = currentValue;
				lastValueCount = currentValueCount;
				currentValueSpread = nextValue.getDouble() - currentValue.getDouble();
				currentValue = nextValue;
				currentValueCount = 1;
			}
			else {
				currentValueCount++;
			}
		}
		
		// compute the current difference according to the chosen type
		if (this.type.equals(TYPE.VS)) {
			currentDifference = currentValue.getDouble() - lastValue.getDouble();
		}
		else if (this.type.equals(TYPE.VF)) {
			currentDifference = Math.abs(currentValueCount - lastValueCount);
		}
		else if (this.type.equals(TYPE.VA)) {
			currentDifference = Math.abs(currentValueCount * currentValueSpread - lastValueCount * lastValueSpread);
		}
		
		if (maxDiffValues.size() < k || currentDifference > smallestDifference) {
			if (maxDiffValues.size() >= k) {
				int index = 0;
				for (double diff : maxDifferences) {
					if (diff == smallestDifference) {
						break;
					}
					index++;
				}
				maxDiffValues.set(index, currentValue);
				maxDifferences.set(index, currentDifference);
			}
			else {
				maxDifferences.add(currentDifference);
				maxDiffValues.add(currentValue);
			}
			
			smallestDifference = Double.POSITIVE_INFINITY;
			for (double diff : maxDifferences) {
				if (diff < smallestDifference) {
					smallestDifference = diff;
				}
			}
		}

	}
	
}
