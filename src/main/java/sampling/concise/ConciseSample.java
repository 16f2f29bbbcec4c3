/*
 * Keeps a bounded-footprint sample of a tuple stream in two stores: a set of values seen once and
 * a map from repeated values to counters, where a singleton costs one footprint unit and a counted
 * value costs two. add admits each occurrence with probability 1/threshold in concise mode, while
 * counting mode always counts values already held and applies that coin only to new values. After
 * every add, maintain raises the threshold by 10% and thins both stores until the footprint fits
 * targetFootprint again.
 */
package sampling.concise;

import data.iterator.ResettableIterator;
import data.iterator.TupleIterator;
import data.iterator.input.DB2Iterator;
import data.type.Tuple;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import math.random.MyRandom;

import sampling.AbstractSampleImpl;

/**
 * Concise and counting samples: values seen once are kept as singletons,
 * repeated values are kept with a counter.
 */
public class ConciseSample extends AbstractSampleImpl {
	/**
	 * There are two types of samples, see the constructor.
	 */
	public enum TYPE {
		CONCISE, COUNTING
	}
	
	/**
	 * Starting at 1.0 makes 1/threshold equal 1, so every tuple is admitted until the first
	 * overflow raises it.
	 */
	private double threshold = 1.0;
	/**
	 * Counts one per singleton plus two per counted value.
	 */
	private int footprint = 0;
	/**
	 * N counts every added tuple, whether or not it was admitted, and is what count() returns.
	 */
	private int targetFootprint, N;
	private Set<Tuple> singleton;
	private Map<Tuple, Integer> multiple;
	private MyRandom random;
	private TYPE type;
	
	public ConciseSample(int targetFootprint, TYPE type) {
		this.targetFootprint = targetFootprint;
		N = 0;
		singleton = new HashSet<>();
		multiple = new HashMap<>();
		random = new MyRandom();
		this.type = type;
	}

	@Override
	public void add(Tuple tuple) {
		N++;
		if (type.equals(TYPE.CONCISE)) {
			if (random.nextDouble() <= 1 / threshold) {
				if (singleton.contains(tuple)) {
					singleton.remove(tuple);
					// A second copy turns the singleton into a counter of 2, and the footprint
					// grows by one because the value now costs two units instead of one.
					multiple.put(tuple, 2);
					footprint++;
				} else if (multiple.containsKey(tuple)) {
					multiple.put(tuple, multiple.get(tuple) + 1);
				} else {
					singleton.add(tuple);
					footprint++;				
				}								
			}
		} else {
			// Counting mode always updates values already in the sample, and only a brand-new
			// value faces the 1/threshold coin.
			if (singleton.contains(tuple)) {
				singleton.remove(tuple);
				multiple.put(tuple, 2);
				footprint++;
			} else if (multiple.containsKey(tuple)) {
				multiple.put(tuple, multiple.get(tuple) + 1);
			} else if (random.nextDouble() <= 1 / threshold) {
				singleton.add(tuple);
				footprint++;
			}
		}
		// Runs after every add, so the footprint never stays above the target between calls.
		maintain();
	}
	
	/**
	 * Raises the threshold and subsamples the stored values until the
	 * footprint no longer exceeds the target footprint.
	 */
	private void maintain() {
		while (footprint > targetFootprint) {			
			threshold *= 1.1;
			// Equals 1/1.1, the old threshold divided by the new one, so each stored occurrence
			// survives with that probability. For example, when the threshold goes from 1.0 to
			// 1.1, each singleton is kept with probability about 0.909.
			double prob = 0.9090909090909091;
			double cprob = 1.0 / threshold;
			
			// (i) singletons
			List<Tuple> droppedTuples = new LinkedList<>();
			for (Tuple t : singleton)
				if (random.nextDouble() > prob)
					droppedTuples.add(t);
			singleton.removeAll(droppedTuples);

			// (ii) multiple
			droppedTuples = new LinkedList<>();
			for (Tuple t : multiple.keySet()) {
				int count = multiple.get(t);
				
				int newCount;
				if (type.equals(TYPE.CONCISE)) {
					// concise sampling
					// subsample the counter
					newCount = 0;
					for (int i = 0; i < count; i++) {
						if (random.nextDouble() <= prob)
							newCount++;
					}
				} else {
					// counting sampling
					if (random.nextDouble() <= prob) {
						newCount = count;
					} else {
						newCount = count - 1;
						// After one forced decrement, the count keeps dropping while a coin with
						// probability 1/threshold fails. For example, a count of 5 that fails the
						// first coin becomes 4, then keeps falling until a coin succeeds or it
						// reaches zero.
						while (newCount > 0 && !(random.nextDouble() <= cprob))
							newCount--;
					}
				}
				
				// A counter thinned to 1 moves back to the singleton set and one thinned to 0 is
				// dropped. Removal from the map waits until after the loop so keySet is not
				// changed while it is being iterated.
				if (newCount < 2) {
					droppedTuples.add(t);
					if (newCount == 1)
						singleton.add(t);
				} else {
					multiple.put(t, newCount);
				}
			}
			for (Tuple t : droppedTuples)
				multiple.remove(t);
			
			// The footprint is recomputed from the stores rather than adjusted step by step, and
			// the loop repeats with a higher threshold if it still exceeds the target.
			footprint = singleton.size() + multiple.size() * 2;
		}
	}
	
	@Override
	public int size() {
		// Counts each singleton once and each counted value by its counter, giving sampled
		// occurrences rather than distinct values.
		int size = singleton.size();
		for (Integer i : multiple.values())
			size += i;
		return size;
	}
	
	@Override
	public int count() {
		return N;
	}

	@Override
	public boolean contains(Tuple tuple) {
		return singleton.contains(tuple) || multiple.containsKey(tuple);
	}
	
	@Override
	public void print() {
		System.out.println("SINGLETON");
		for (Tuple t : singleton) {
			// Concise entries print a scaled estimate: a singleton shows threshold, and a counted
			// value shows count times threshold, so count 3 at threshold 1.21 shows 3.63. Counting
			// mode prints raw counts.
			if (type.equals(TYPE.CONCISE))
				System.out.println(t + " (" + threshold + ")");
			else
				System.out.println(t + " (1)");
		}
		
		System.out.println("\nMULTIPLE");
		for (Tuple t : multiple.keySet())
			if (type.equals(TYPE.CONCISE))
				System.out.println(t + ": " + multiple.get(t) +
						" (" + multiple.get(t) * threshold + ")");
			else
				System.out.println(t + " (" + multiple.get(t) + ")");
	}

	public static void main(String[] args) throws ClassNotFoundException, SQLException {		
		TupleIterator data1 = new DB2Iterator("db.example", 50001, "tpch", "db2inst1", "<password>", "SELECT L_PARTKEY FROM RG.LINEITEM");
		data1 = new ResettableIterator(data1);
		
		int footprint = 20;
		System.out.println("CONCISE\n-------");
		ConciseSample sample = new ConciseSample(footprint, TYPE.CONCISE);
		sample.addAll(data1);
		sample.print();
		
		System.out.println("Size: " + sample.size());
		
		// Resetting the shared iterator makes the counting run read the same input as the concise
		// run.
		data1.reset();
		
		System.out.println("\nCOUNTING\n--------");
		sample = new ConciseSample(footprint, TYPE.COUNTING);
		sample.addAll(data1);
		sample.print();
		System.out.println("Size: " + sample.size());
		
		data1.close();
	}
	
}
