package sampling.car;

import data.iterator.TupleIteratorMetaData;
import data.type.Tuple;
import data.type.TupleFactory;
import data.writer.OutputStreamWriter;

import java.util.List;

import math.random.MyRandom;
import math.random.RandomNumberGenerator;

import sampling.UniformSample;
import sampling.sequential.SequentialSample;

/** Class that implements the CAR Sample.
 * Because we need to store duplicate tuples, we need a custom {@link #sample}. */

public class CARSample extends UniformSample {

	
	/**
	 * Number of slots. Once filled, the sample holds exactly this many entries, duplicates
	 * included.
	 */
	protected int targetSize;
	
	protected int noModifications;
	protected int noPopulationAccesses; // only for test purposes
	protected int noRandom; // only for test purposes
	
	
	/** Creates a new CARSample of size {@code targetSize}.
	 * @param metadata Meta-data of the relevant stream.
	 * @param targetSize The target size.
	 * @param random */
	public CARSample(TupleIteratorMetaData metadata, int targetSize, MyRandom random) {
		super(metadata, random);
		this.targetSize = targetSize;
		sample = new ReservoirWithDuplicates(targetSize);
		
		// Just for experiments
		noModifications = 0;
		noPopulationAccesses = 0;
		noRandom = 0;
	}

	
	/** @see #CARSample(TupleIteratorMetaData, int, MyRandom). */
	public CARSample(TupleIteratorMetaData metadata, int targetSize) {
		this(metadata, targetSize, MyRandom.getInstance());
	}
	
	
	/** @see #CARSample(TupleIteratorMetaData, int, MyRandom). */
	public CARSample(int targetSize) {
		this(null, targetSize);
	}
	
	
	/** Adds {@code tuple} to this sample. */
	@Override
	public void add(Tuple tuple) {
		// Use Bernoulli trials to determine how many elements to keep.
		double p = 1.0 / (count + 1.0);
		// Each of the targetSize slots is independently taken by the new tuple with probability
		// 1/(count + 1), so replace is binomial. For the first tuple, count = 0 and p = 1, so
		// every slot gets it. Example: count = 99 and targetSize = 50 give p = 0.01, about 0.5
		// slots on average.
		int replace = RandomNumberGenerator.nextBinomial(targetSize, p, random);
		int keep = targetSize - replace;
		
		// experimental code
		noRandom++;
		noModifications += replace;
		
		// For many replacements, slots are picked in one ordered pass instead of being removed and
		// re-added one at a time.
		if ((sample.size() > 0 && replace > 0.01 * targetSize)) {
			// Select replace entries to replace.
			noRandom += replace;
			int index = 0;
			while (replace > 0) {
				// skipD receives the slots left from index on and how many are still to pick. The
				// chosen indices are therefore distinct and increasing within 0..targetSize-1, and
				// index++ keeps the next gap past the slot just written.
				index += SequentialSample.skipD(random, targetSize - index, replace);
				// We don't need to remove 'old' first.
				sample.set(index, tuple);
				replace--;
				index++;
			}
		} else {
			// Remove from and add to sample if needed.
			if (replace == 1 && sample.size() > 0) {
				// Rather than removing an element and adding the tuple,
				// we just overwrite an element.
				sample.set(random.nextInt(sample.size()), tuple);
				noRandom++;
			} else {
				// Drops random entries down to keep, then refills with copies of tuple, which is
				// why the sample stores duplicates. With replace = 0, a full sample is left as it
				// is.
				while (sample.size() > keep) {
					sample.remove(random.nextInt(sample.size()));
					noRandom++;
				}
				while (sample.size() < targetSize) {
					sample.add(tuple);
				}
			}
		}
		
		// Update count.
		count++;
	}
	
	
	/** Removes {@code tuple} from this sample.
	 * @param tuple The tuple to remove.
	 * @param population The population AFTER the removal of the tuple. Freed
	 *  slots are refilled with random elements of it. */
	public void remove(Tuple tuple, List<Tuple> population) {
		// population must already exclude tuple, so its size equals count - 1.
		if (population.size() != count - 1) {
			throw new IllegalArgumentException();
		}
		
		count--;
		noModifications += sample.size();
		// Removes every copy. The two updates to noModifications together add the number of copies
		// removed.
		while (sample.remove(tuple)) {
			
		}
		noModifications -= sample.size();
		// Note it is possible that population.size() < targetSize
		// Simple approach to calculate new elements: keep picking tuples until
		// the sampling is full.
		if (count > 0) {
			while (sample.size() < targetSize) {
				// Refills by drawing with replacement from the population. count is now its size,
				// so each index is valid. When count is 0 the sample stays empty.
				sample.add(population.get(random.nextInt(count)));
				noRandom++;
				noPopulationAccesses++;
			}
		}
	}
	
	
	@Override
	public void clear() {
		sample.clear();
		count = 0;
		
		// Just for experiments
		noModifications = 0;
		noPopulationAccesses = 0;
		noRandom = 0;
	}
	
	
	public int getNoModifications() {
		return noModifications;
	}
	
	
	public int getNoPopulationAccesses() {
		return noPopulationAccesses;
	}
	
	
	public int getNoRandom() {
		return noRandom;
	}
	
	
	public void clearPerformanceCounters() {
		noModifications = 0;
		noPopulationAccesses = 0;
		noRandom = 0;
	}
	
	
	/** Returns the net (true) size of the sample.
	 * Some elements can be duplicated; so the net size can be lower than the
	 * bounded size. */
	public int netSize() {
		// The cast holds because the constructor always installs a ReservoirWithDuplicates.
		return ((ReservoirWithDuplicates) this.sample).netSize();
	}
	
	
	/** Quickly fills a sample based on {@code population} if it is empty. */
	public void quickfill(List<Tuple> population) {
		// Only for an empty sample. count becomes the population size without any add.
		if (count != 0) {
			throw new IllegalStateException();
		}
		count = population.size();
		if (count == 0) {
			return;
		}
		while (sample.size() < targetSize) {
			sample.add(population.get(random.nextInt(count)));
		}
	}
	
	
	public static void main(String[] args) {
		CARSample sample = new CARSample(50);
		for (int i = 0; i < 100; i++) {
			sample.add(TupleFactory.getFixedSchemaTuple(i));
		}
		OutputStreamWriter.printAll(sample.getSample());
		System.out.println("size: " + sample.size());
	}
	
}
