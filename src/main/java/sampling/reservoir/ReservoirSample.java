package sampling.reservoir;

import cern.jet.random.HyperGeometric;

import data.iterator.TupleIteratorMetaData;
import data.type.Tuple;
import data.type.TupleFactory;

import evaluation.io.Disk;

import java.sql.SQLException;

import math.random.MyRandom;

import org.apache.commons.math.MathException;
import org.apache.commons.math.distribution.HypergeometricDistribution;
import org.apache.commons.math.distribution.HypergeometricDistributionImpl;

import sampling.Sample;

/**
 * Implements reservoir sampling (X. L. Vitter. Random sampling with a reservoir. ACM Trans.
 * Math. Softw., 11:37{57, March 1985. ISSN 0098-3500) for building a sample.
 * 
 */
public class ReservoirSample extends AbstractReservoirSample {

	protected Disk disk = null;
	
	/**
	 * Create an empty reservoir sample.
	 * 
	 * @param metadata the meta data describing the tuples that make up this sample
	 * @param targetSize n
	 * @param random the source of randomness
	 */
	public ReservoirSample(TupleIteratorMetaData metadata, int targetSize, MyRandom random) {
		super(metadata, targetSize, random);
	}
	
	/**
	 * Create an empty reservoir sample.
	 * 
	 * @param metadata the meta data describing the tuples that make up this sample
	 * @param targetSize n
	 */
	public ReservoirSample(TupleIteratorMetaData metadata, int targetSize) {
		this(metadata, targetSize, new MyRandom());
	}
	
	/**
	 * Create an empty reservoir sample without meta data.
	 * 
	 * @param targetSize n
	 */
	public ReservoirSample(int targetSize) {
		this(null, targetSize);
	}
	
	@Override
	public void add(Tuple tuple) {
		count++;
		// Appends only while the reservoir holds every tuple seen so far and still has room; once
		// any tuple has been passed over or replaced, every later tuple takes the random path.
		if(size() == count - 1 && size() < targetSize) {
			// If there are empty spots left in the reservoir, append the tuple.
			
			sample.add(tuple);
			
			noModifications++;
			// count-1 is the 0-based position of the appended tuple, so a block is written when
			// that tuple starts a new block.
			if(disk != null && (count-1)%disk.getBlockSize()==0) 
				disk.writeBlock((count-1)/disk.getBlockSize());
		}
		else {
			// Randomly select the tuple to delete from the sample.
			
			int z = random.nextInt(count);
			noRandom++;
			// z is uniform in 0..count-1, so the new tuple replaces a slot with probability
			// size/count, e.g. 5/10 for the 10th tuple with target size 5.
			if(z < sample.size()) {
				sample.set(z, tuple);
				
				noModifications++;
				if(disk != null) 
					disk.write(z);
			}
		}
	}

	@Override
	public void remove(Tuple tuple) {
		// The population shrinks even when the tuple is not in the sample.
		count--;
		if(sample.remove(tuple))
			noModifications++;
	}

	/**
	 * Create a new reservoir sample from an existing reservoir sample by randomly dropping
	 * elements.
	 * 
	 * @param size the size of the new sample; this must not be higher than the current sample size
	 * @return a new sample
	 */
	public ReservoirSample subsample(int size) {
		if(size > size())
			throw new IllegalArgumentException("The target size must not be larger than the current sample size");
		ReservoirSample result = new ReservoirSample(metadata, size, random);
		result.addAll(sample);
		// The count is set after the items are fed in, so the subsample stands for the same
		// population as this sample.
		result.count = count;
		return result;
	}
	
	/**
	 * Merge two reservoir samples into a new reservoir sample. The size of the merged sample is takes as the
	 * minimum of the target sample size (fill) of the input samples.
	 * 
	 * @param sample1 an input sample
	 * @param sample2 another input sample
	 * @return a new reservoir sample containing the merged items
	 */
	@Override
	public ReservoirSample merge(Sample sample1, Sample sample2) {
		ReservoirSample s1 = (ReservoirSample)sample1;
		ReservoirSample s2 = (ReservoirSample)sample2;
		// A sample that holds its whole population can supply up to its target size; otherwise
		// only its current size is available.
		int size1 = s1.size() == s1.count()?s1.targetSize:s1.size();
		int size2 = s2.size() == s2.count()?s2.targetSize:s2.size();
		return merge(s1, s2, Math.min(size1, size2), random);
	}
	
	/**
	 * Merge two reservoir samples into a new reservoir sample.
	 * 
	 * @param s1 the first reservoir sample
	 * @param s2 the second reservoir sample
	 * @param size the size of the merged sample
	 * @param random a source of randomness
	 * @return a new reservoir sample containing the merge items
	 */
	public static ReservoirSample merge(ReservoirSample s1, ReservoirSample s2, int size, MyRandom random) {
		// The size of the merged sample must not be larger than any of the samples to merge.
		if(!((s1.count() == s1.size() || s1.size() >= size) && (s2.count() == s2.size() || s2.size() >= size)))
			throw new IllegalArgumentException("The size of the merged sample must be smaller than the sample size of both input samples.");

		// Always swap the two reservoir samples such that the first is the not complete one.
		if(s1.count() == s1.size() ) {
			// After the swap s1 is incomplete whenever at least one input is.
			ReservoirSample temp = s1; s1 = s2; s2 = temp;
		}
		// Here s2 holds its whole population, so s1's items start the reservoir with s1's count
		// and s2's items are then added as further arrivals of the stream.
		if(s2.count() == s2.size()) {
			ReservoirSample result = new ReservoirSample(s1.metadata, size, random);
			result.addAll(s1.getSample()); // take over the items of s1
			result.count = s1.count();
			result.addAll(s2.getSample()); // s2 is completely contained -> feed its items into the reservoir.
			return result;
		}
		
		// Both samples are incomplete. The number of items taken from s1 follows the hypergeometric
		// distribution with the combined population size, the population size of s1 as the number of
		// successes and the size of the merged sample as the number of draws.
		int x1 = 0;
		try {
			// Example: counts 300 and 100 with size 40 give on average 40*300/400 = 30 items from
			// s1 and 10 from s2. The precondition keeps x1 and x2 within each input's size, as
			// subsample requires.
			HyperGeometric hyper = new HyperGeometric(s1.count() + s2.count(), s1.count(), size, random.getMersenneTwister());
			x1 = hyper.nextInt();
		}
		catch(ArrayIndexOutOfBoundsException e1) {
			// Colt's HyperGeometric fails for some parameters; fall back to the inverse cumulative probability.
			try {
				double p = random.nextDouble();
				HypergeometricDistribution fallback = new HypergeometricDistributionImpl(s1.count() + s2.count(), s1.count(), size);
				x1 = fallback.inverseCumulativeProbability(p);
			} catch (MathException e2) {
				// If the fallback also fails, the exception from the first attempt is thrown.
				throw e1;
			}	
		}
		
		int x2 = size - x1;
		
		ReservoirSample result = new ReservoirSample(s1.metadata, size, random);
		result.addAll(s1.subsample(x1).getSample());
		result.addAll(s2.subsample(x2).getSample());
		result.count = s1.count() + s2.count();
		return result;
	}

	@Override
	public void clear() {
		// The statistics counters are reset as well, so the sample starts over as if new.
		sample.clear();
		count = 0;
		noModifications = 0;
		noPopulationAccesses = 0;
		noRandom = 0;
	}
	
	/**
	 * Register a disk that records the accesses to this sample.
	 * 
	 * @param disk a disk of tuples
	 */
	public void setDisk(Disk disk) {
		this.disk = disk;
	}
	
	public Disk getDisk() {
		return disk;
	}
	
	public static void main(String[] args) throws ClassNotFoundException, SQLException {
		ReservoirSample sample = new ReservoirSample(5);
		
		for(int i = 1; i <= 100; i++) {
			sample.add(TupleFactory.getFixedSchemaTuple(i));
			sample.print();
			System.out.println("--");
		}
	}

}
