/*
 * Builds an exact histogram with one singleton bucket per distinct value, kept sorted in a
 * TreeSet. computeHistogram clears the set and passes column 0 of each tuple through add in a
 * single pass, so compute needs no iterator reset.
 */
package distributions.histogram;

import data.iterator.TupleIterator;
import data.type.Value;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.SortedSet;
import java.util.TreeSet;

public class ExactHistogram extends AbstractHistogramImpl {
	
	private SortedSet<SingletonBucket> buckets;
	
	public ExactHistogram() {
		this.buckets=new TreeSet<SingletonBucket>();
	}
	
	public void compute(TupleIterator data) {
		computeHistogram(data);
	}

	public void computeBuckets(TupleIterator data) {
		this.buckets=new TreeSet<SingletonBucket>();
	}
	
	public void computeHistogram(TupleIterator data) {
		this.buckets=new TreeSet<SingletonBucket>();
		addAll(data);
	}
	
	public void add(Value value) {
		SingletonBucket temp=new SingletonBucket(value);
		try {
			// The first element of the tail set is the smallest bucket not ordered below the new
			// one. If its value is equal, that bucket is reused; otherwise the new bucket is
			// inserted.
			SingletonBucket b=buckets.<SingletonBucket>tailSet(temp).first();
			if (b.getValue().equals(value)) {
				temp=b;
			} else {
				buckets.add(temp);
			}
		} catch (NoSuchElementException ex) {
			buckets.add(temp);
		}
		// The count is added after the lookup, so new and existing buckets both record this
		// occurrence.
		temp.add(value);
	}
	
	public void print() {
		Iterator<SingletonBucket> bucketIterator=this.buckets.iterator();
		while (bucketIterator.hasNext()) {
			Bucket bucket=bucketIterator.next();
			bucket.print();
		}
	}
}
