/*
 * Keeps up to k distinct tuples with the smallest hash values, each with a multiplicity counter in
 * sample, plus a heap of their hash entries whose top is treated as the largest held hash. add and
 * remove adjust the counters, and items whose counter drops to zero stay in the synopsis and are
 * tallied in noZeroItems. estimateDistinctValues combines that tally with the top hash to estimate
 * how many distinct values have a positive count.
 */
package sampling.distinct;

import data.structures.HeapAscending;
import data.structures.HeapDescending;
import data.type.IntegerValue;
import data.type.Tuple;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import math.hash.IntCipherHash;
import math.hash.IntHashFunction;
import math.random.DoubleRandomNumberConverter;
import math.random.MyRandom;

import sampling.CompressedUniformSample;
import sampling.TupleCounter;

public class AkmvSynopsis extends CompressedUniformSample {
	private int k;
	private IntHashFunction h;
	private HeapAscending<AkmvEntry> heap;
	/**
	 * Number of held items whose counter is currently zero.
	 */
	private int noZeroItems;
	
	public AkmvSynopsis(int k, IntHashFunction h) {
		super(null, new MyRandom());
		this.sample = new HashMap<>(k);
		this.heap = new HeapDescending<>(AkmvEntry.byHashValueComparator(), k);
		this.k = k;
		this.h = h;
		noZeroItems = 0;
	}
	
	public AkmvSynopsis(int k, Random random) {
		this(k, new IntCipherHash(random));
	}
	
	public AkmvSynopsis(int k) {
		this(k, new IntCipherHash());
	}
	
	@Override
	public void add(Tuple tuple) {
		count++;
		
		// check if item is already there
		TupleCounter c = sample.get(tuple);
		if (c != null) {
			// A zero-count item that is added again becomes live, so the zero tally shrinks before
			// the increment.
			if (c.count() == 0)
				noZeroItems--;
			c.inc();
		} else {
			int hv = h.hash(tuple);
			
			if (compressedSize() < k) {
				// synopsis not full yet
				// => add item
				sample.put(tuple, new TupleCounter(1));
				heap.add(new AkmvEntry(tuple, hv));
			} else {
				int maxHv = heap.elementAt(0).getHashValue();
				// A new value enters a full synopsis only if its hash is below the top. Larger
				// hashes leave the synopsis unchanged, although count still grows.
				if (hv > maxHv) {
					// ignore the item
				} else if (hv == maxHv) {
					// hash collision -- you should never get here!
					throw new IllegalStateException("non-distinct hash values");
				} else {
					// Evicts the top entry, and if the evicted item had count zero the tally drops
					// so it keeps matching the held items.
					AkmvEntry old = heap.replaceTop(new AkmvEntry(tuple, hv));
					if (sample.remove(old.getItem()).count() == 0)
						noZeroItems--;
					sample.put(tuple, new TupleCounter(1));
				}
			}
		}
	}
	
	@Override
	public void remove(Tuple tuple) {
		count--;
		
		// check if item is there
		TupleCounter c = sample.get(tuple);
		// An item that is not held changes only the overall count, because no counter was kept for
		// it.
		if (c != null) {
			c.dec();
			if (c.count() == 0)
				noZeroItems++;
		}
	}
	
	@Override
	public double estimateDistinctValues() {
		if (compressedSize() < k) {
			// Below k items, the synopsis holds every distinct value seen, so the estimate is
			// exact: held items minus those at zero.
			return compressedSize() - noZeroItems;
		} else {
			double v1 = (double)(k - noZeroItems) / k;			
			// largest hash value in the synopsis, mapped to a double
			double hv = DoubleRandomNumberConverter.I0_E1.convert(heap.elementAt(0).getHashValue()).getDouble();			
			// Example: with k=2, no zero items and a top hash mapping to 0.25, v1 is 1 and v2 is
			// 1/0.25 = 4, so the estimate is 4.
			double v2 = (double)(k - 1) / hv;
			return v1 * v2;
		}
	}
	
	public static void main(String[] args) {
		// Runs the same add/remove sequence with k=2 on 10000 fresh synopses, tallying which item
		// lists remain and averaging the estimate.
		int runs = 10000;
		Random random = new MyRandom();

		Map<List<Tuple>, Integer> counts = new HashMap<>();
		double dsum = 0;
		for (int k = 0; k < runs; k++) {
			AkmvSynopsis sample = new AkmvSynopsis(2, random);
			sample.add(new IntegerValue(1));
			sample.add(new IntegerValue(2));
			sample.remove(new IntegerValue(1));
			sample.add(new IntegerValue(3));
			sample.remove(new IntegerValue(2));

			List<Tuple> items = new LinkedList<>();
			items.addAll(sample.getSample());
			Integer count = counts.get(items);
			if (count == null)
				count = 0;
			counts.put(items, ++count);
			
			dsum += sample.estimateDistinctValues();
		}
		for (Map.Entry<List<Tuple>, Integer> e : counts.entrySet())
			System.out.println(e.getKey() + ": " + e.getValue());
		System.out.println("Avg. DV estimate: " + (dsum / runs));
	}

}
