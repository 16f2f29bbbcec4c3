/*
 * Samples distinct values by hash: a value is in the sample exactly when its hash, mapped to a
 * double, is below q. All copies of a value are therefore in or out together, and each kept value
 * carries a multiplicity counter. subsample lowers q and drops values whose hash reaches the new
 * bound, and the sample size divided by q estimates the number of distinct values.
 */
package sampling.distinct;

import data.type.Tuple;
import data.type.TupleFactory;

import java.util.HashMap;
import java.util.Iterator;

import math.hash.IntCipherHash;
import math.hash.IntHashFunction;
import math.random.DoubleRandomNumberConverter;
import math.random.MyRandom;

import sampling.CompressedUniformSample;
import sampling.TupleCounter;

public class DistinctItemBernoulliSample extends CompressedUniformSample {
	protected double q;
	private IntHashFunction h;

	public DistinctItemBernoulliSample(double q, IntHashFunction h) {
		super(null, new MyRandom());
		this.sample = new HashMap<>();
        this.q = q;
        this.h = h;
	}
	
	public DistinctItemBernoulliSample(double q) {
		this(q, new IntCipherHash());
	}
	
	public double hash(Tuple tuple) {
		return DoubleRandomNumberConverter.I0_E1.convert(h.hash(tuple)).getDouble();
	}
	
	@Override
	public void add(Tuple tuple) {
		count++;
		
		// The hash test decides by value, not by occurrence, so repeated adds of the same tuple
		// either all count or none do.
		if (hash(tuple) < q) {
			TupleCounter c = sample.get(tuple);
			if (c == null)
				sample.put(tuple, new TupleCounter(1));
			else
				c.inc();
		}		
	}
	
	@Override
	public void remove(Tuple tuple) {
		count--;
		
		// Uses the same test as add, so only tuples whose value passed on insertion reach the
		// counter lookup; a count of one removes the key.
		if (hash(tuple) < q) {
			TupleCounter c = sample.get(tuple);
			if (c.count() == 1)
				sample.remove(tuple);
			else
				c.dec();
		}				
	}
	
	public void subsample(double qprime) {
		// q can only shrink, since values hashed above the old q were never stored and a larger
		// bound could not be met.
		if (qprime > q)
			throw new IllegalArgumentException();
		
		Iterator<Tuple> it = sample.keySet().iterator();
		while (it.hasNext()) {
			Tuple t = it.next();
			// Keeps exactly the values whose hash is below qprime, the same set that a sample
			// built with qprime would hold.
			if (hash(t) >= qprime)
				it.remove();
		}
		q = qprime;
	}
	
	@Override
	public double estimateDistinctValues() {
		// Example: 4 kept values with q = 0.4 give 4/0.4 = 10.
		return sample.size() / q;
	}
	
	public static void main(String[] args) {
		DistinctItemBernoulliSample sample = new DistinctItemBernoulliSample(0.4);
		for (int i = 1; i <= 10; i++) {
			Tuple t = TupleFactory.getFixedSchemaTuple(i);
			for (int j = 0; j < i; j++)
				sample.add(t);
		}
		sample.print();
		System.out.println();
		System.out.println("Estimated number of distinct items: " +
				sample.estimateDistinctValues());
		System.out.println("-------------------------");
		
		sample.remove(TupleFactory.getFixedSchemaTuple(1));
		sample.remove(TupleFactory.getFixedSchemaTuple(2));
		sample.print();
		System.out.println();
		System.out.println("Estimated number of distinct items: " +
				sample.estimateDistinctValues());
		System.out.println("-------------------------");
		
		sample.subsample(0.2);		
		sample.print();
		System.out.println();
		System.out.println("Estimated number of distinct items: " +
				sample.estimateDistinctValues());
	}
	
}
