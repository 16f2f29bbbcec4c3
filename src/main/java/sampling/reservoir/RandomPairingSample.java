package sampling.reservoir;

import cern.jet.random.HyperGeometric;

import data.iterator.TupleIteratorMetaData;
import data.type.Tuple;
import data.type.TupleFactory;

import exceptions.NotImplementedException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import math.random.MyRandom;

import sampling.Sample;
import sampling.sequential.SequentialSample;

/**
 * The random pairing algorithm, as an Incremental algorithm.
 */
public class RandomPairingSample extends AbstractReservoirSample {
	
	// Counters for uncompensated deletions
	protected int cg, cb;
	
	// Variables that help skip random element generation for reservoir sampling
	protected int skipRs;
	/**
	 * A value of -1 in either skip field means no skip is pending; a new one is drawn before the
	 * next decision.
	 */
	protected int skipSeq;
	
	// Parameters
	protected boolean useSkipRs;
	protected boolean useSkipSeq;
	
	// ----------------------------- CONSTRUCTORS -----------------------------
	/**
	 * Initializes the sample to the specified target size and uses the specified random generator.
	 * 
	 * @param targetSize
	 * @param random
	 */
	public RandomPairingSample(TupleIteratorMetaData metadata, int targetSize, MyRandom random) {
		super(metadata, targetSize, random);
		
		cg = 0;
		cb = 0;
		skipRs = -1;
		skipSeq = -1;

		// By default Algorithm Z skips are used for reservoir replacement, and per-tuple draws are
		// used for compensation.
		useSkipRs = true;
		useSkipSeq = false;
	}
	
	/**
	 * Initializes the sample to the specified target size and uses a default random generator.
	 * 
	 * @param targetSize
	 */
	public RandomPairingSample(TupleIteratorMetaData metadata, int targetSize) {
		// Unlike the superclass shorthand, each sample built this way gets its own new MyRandom.
		this(metadata, targetSize, new MyRandom());
	}	
	
	/**
	 * Initializes the sample to the specified target size and uses the specified random generator.
	 * 
	 * @param targetSize
	 * @param random
	 */
	public RandomPairingSample(int targetSize, MyRandom random) {
		this(null, targetSize, random);
	}
	
	/**
	 * Initializes the sample to the specified target size and uses a default random generator.
	 * 
	 * @param targetSize
	 */
	public RandomPairingSample(int targetSize) {
		this(null, targetSize, new MyRandom());
	}
	
	// ----------------------------- SAMPLE MANIPULATION METHODS -----------------------------
	/**
	 * Adds a tuple to the sample.
	 * 
	 * @param tuple
	 */
	@Override
	public void add(Tuple tuple) {
		// count grows before the size-0 check, so the population size stays tracked even when
		// nothing is sampled.
		count++;
		if (targetSize == 0)
			return;
		
		// cg counts deletions that removed a sampled tuple, and cb counts those that missed the
		// sample. Each later insertion uses up one of them.
		int d = cg + cb; // Number of uncompensated deletions
		if (d == 0) { // No uncompensated deletions
			/* Vitter's Algorithm Z computes the number of tuples to skip, whereas the alternative
			 * generates a random number for every tuple.
			 */ 
			if (size() < targetSize) { // Not in reservoir state yet, fill reservoir with next tuple
				sample.add(tuple);
				noModifications++;
			}
			else if (useSkipRs) { // Compute the number of elements in the stream to skip before the next acceptance
				if (skipRs == -1) {
					// count already includes the current tuple when the skip is drawn.
					skipRs = skipZ(sample.size(), count);
					noRandom++;
				}
				if (skipRs > 0)
					skipRs--;
				else { // Add element (random substitution)
					// Once the skip runs out, the tuple replaces a uniformly chosen slot.
					int index = random.nextInt(sample.size());
					noRandom++;
					sample.set(index, tuple);
					noModifications++;
					skipRs = -1;
				}
			}
			else { // randomly gen. an index and replace
				// Insert element with probability size() / count
				int index = random.nextInt(count);
				noRandom++;
				if (index < sample.size()) {
					sample.set(index, tuple);
					noModifications++;
				}
			}
		}

		else {
			// Compensate an uncompensated deletion, either by inserting the tuple (cg) or skipping it (cb)
			boolean insertIntoSample;
			// With no sample-hitting deletions pending the tuple is always skipped, and with no
			// misses pending it is always inserted.
			if (cg == 0)
				insertIntoSample = false;
			else if (cb == 0)
				insertIntoSample = true;
			else { // both cg and cb > 0
				if (useSkipSeq) {
					if (skipSeq == -1) {
						// Draws how many tuples to skip before the next of the cg insertions among
						// the cg + cb pending ones.
						skipSeq = SequentialSample.skipD(random, cg + cb, cg);
						noRandom++;
					}
					if (skipSeq > 0) { // Skip tuple
						skipSeq--;
						insertIntoSample = false;
					}
					else { // Add tuple
						skipSeq = -1;
						insertIntoSample = true;
					}
				}
				else {
					// Insert element with probability cg / (cg + cb)
					noRandom++;
					// With cg 2 and cb 1 the tuple is inserted with probability 2/3.
					if (random.nextInt(d) < cg)
						insertIntoSample = true;
					else
						insertIntoSample = false;
				}
			}
			// Either branch lowers cg + cb by one, so add returns to plain reservoir mode after d
			// insertions.
			if (insertIntoSample) {
				sample.add(tuple);
				noModifications++;
				cg--;
			}
			else
				cb--;
		}
	}

	/**
	 * Deletes a tuple from the sample. 
	 * 
	 * @param tuple
	 */
	@Override
	public void remove(Tuple tuple) {
		count--;
		// A pending sequential skip was drawn for the old cg and cb, so it is discarded.
		skipSeq = -1;
		
		// Sample size = 0
		if (targetSize == 0)
			return;
		
		if (sample.remove(tuple)) {
			cg++;
			noModifications++;
		}
		else
			cb++;
		
		// With an empty population, pending deletions are dropped so the next additions fill the
		// reservoir directly.
		if (count == 0) {
			cg = 0;
			cb = 0;
		}
	}
	
	/**
	 * Merges the two specified samples. Do not call this method on the empty sample.
	 * 
	 * @param sample1	first sample to be merged
	 * @param sample2	second sample to be merged
	 */
	@Override
	public RandomPairingSample merge(Sample sample1, Sample sample2) {
		// Both arguments must be RandomPairingSample instances, or a ClassCastException follows.
		RandomPairingSample s1 = (RandomPairingSample) sample1;
		RandomPairingSample s2 = (RandomPairingSample) sample2;
		
		// What target size of the new sample do we choose?
		int size;
		// size == count means the sample holds its whole population.
		if (s1.size() == s1.count() && s2.size() == s2.count()) // both are full samples
			size = Math.max(s1.targetSize, s2.targetSize);
		else if (s1.size() == s1.count()) // first is a full sample
			size = s2.targetSize;
		else if (s2.size() == s2.count()) // second is a full sample
			size = s1.targetSize;
		else // both are partial samples
			size = Math.min(s1.targetSize, s2.targetSize);
		
		// The receiver's random generator and skip settings are used, not those of either
		// argument.
		RandomPairingSample sample = merge(s1, s2, size, random);
		
		// Copy also the used configuration
		sample.setUseSkipRs(useSkipRs);
		sample.setUseSkipSeq(useSkipSeq);
		
		return sample;
	}
	
	/**
	 * This method allows a distributed manipulation of sample data. Takes two random pairing samples S1 and S2, 
	 * a total population foot-print which is a sample of a main population X = X_1 U X_2 where
	 *  X_1 and X_2 are the respective populations from whence S1 and S2 were drawn,
	 * and a final sample size. This method returns a sample of the population X 
	 * of the desired size 
	 * <ul>
	 * 	<li> by consituting the total footprint D, along with
	 * 	<li> an intermediate sample of size M* == minimum value such that
	 * 		<ul>
	 * 			<li> M* <= M, where M is the required footprint size
	 * 			<li> M* <= |X|
	 * 		</ul>
	 * </ul> 
	 * where M is the size of the total footprint D.
	 * 
	 * @param s1				partial sample taken from X_1
	 * @param s2				partial sample taken from X_2
	 * @param targetSize		intended size of the output sample 
	 * @param random
	 * @return					merged sample
	 */
	public static RandomPairingSample merge(RandomPairingSample s1, RandomPairingSample s2, int targetSize, MyRandom random) {

		// Data required for merging
		int N1 = s1.count();
		int N2 = s2.count();
		int d1 = s1.cg + s1.cb;
		int d2 = s2.cg + s2.cb;
		int size1 = s1.size();
		int size2 = s2.size();
		int tsize1 = s1.targetSize;
		int tsize2 = s2.targetSize;

		// A sample whose footprint N + d exceeds its target size cannot supply a merged sample
		// larger than that target.
		if ((N1 + d1 > tsize1 && targetSize > tsize1) || (N2 + d2 > tsize2 && targetSize > tsize2))
			throw new IllegalArgumentException("The desired target size of the merged sample is too large.");
			
		// A footprint within the target is the whole population, so it is treated as exact, with
		// no deletions.
		if (N1 + d1 <= tsize1) {
			d1 = 0;
			tsize1 = N1;
		}
		
		if (N2 + d2 <= tsize2) {
			d2 = 0;
			tsize2 = N2;
		}
		
		// Compute the required sizes for the sub-samples
		int M, x1, x2, y1, y2;
		// M is the merged footprint size. For example, with N1 3, d1 1, N2 2, d2 0 and target 4, M
		// = min(4, 6) = 4.
		M = Math.min(targetSize, N1 + N2 + d1 + d2);
		x1 = nextHyperGeometric(random, N1 + N2 + d1 + d2, N1 + d1, M);
		x2 = M - x1;
		
		// y1 is how many of the x1 footprint slots from the first side land in its current sample.
		y1 = nextHyperGeometric(random, tsize1, size1, x1);
		y2 = nextHyperGeometric(random, tsize2, size2, x2);

		// Merged sample
		RandomPairingSample result = new RandomPairingSample(s1.metadata, targetSize, random);
		
		RandomPairingSample sub;
		// A fresh sample with target y1 and no deletions keeps a uniform y1-subset of s1's tuples.
		sub = new RandomPairingSample(y1, random);
		sub.addAll(s1.getSample());
		result.addAll(sub.getSample());
		
		sub = new RandomPairingSample(y2, random);
		sub.addAll(s2.getSample());
		result.addAll(sub.getSample());

		result.skipRs = -1;
		result.skipSeq = -1;
		
		// Footprint slots not filled become sample-hitting deletions, and the rest of d1 + d2
		// become misses. For example, with M 4, 3 tuples held and d 2, this gives cg 1 and cb 1.
		result.cg = M - result.size();
		result.cb = d1 + d2 - result.cg;
		// Overwrites whatever count the addAll calls left on the result.
		result.count = N1 + N2;
		
		return result;
		
	}
	
	static int abc = 0;
	private static int nextHyperGeometric(MyRandom random, int N, int M, int n) {
		// When every item is marked, or every item is drawn, the result is fixed.
		if (N == M)
			return Math.min(M, n);
		if (N == n)
			return Math.min(M, n);
		// The distribution is symmetric in M and n, so swapping them keeps n <= M.
		if (n > M) {
			int x = M;
			M = n;
			n = x;
		}
		// Exactly one unmarked item exists, and it is drawn with probability n / N. For example,
		// with N 5, M 4 and n 2, the result is 1 with probability 0.4.
		if (M == N - 1) {
			if (random.nextDouble() < (double)n / N)
				return n - 1;
			else 
				return n;
		}
		
		// Uses the MyRandom's Mersenne Twister, so these draws share its stream.
		HyperGeometric hyper = new HyperGeometric(N, M, n, random.getMersenneTwister());
		return hyper.nextInt();
	}
	
	@Override
	public void clear() {
		super.clear();
		
		cg = 0;
		cb = 0;
		skipRs = -1;
		skipSeq = -1;
		
	}

	/**
	 * @param newSize	new target size
	 */
	public void clear(int newSize) {
		clear();
		targetSize = newSize;
	}
	
	/**
	 * Recreate the sample by randomly picking tuples from the population. Does count as a number of sample modifications, but
	 * counters are not reset.
	 * 
	 * @param population	the new population.
	 */
	@Override
	public void refill(List<Tuple> population) {
		// Refill the sample
		int size = sample.size();
		super.refill(population);
		// The superclass refill counts no modifications, so the net growth is counted here.
		noModifications += sample.size() - size;
		
		// Reset the counters
		cg = 0;
		cb = 0;
		skipRs = -1;
		skipSeq = -1;
	}
	
	/**
	 * Recompute the sample from scratch on the population. Skip variables and uncompensated deletion
	 * counters are re-initialized.
	 * 
	 * @param population
	 */
	@Override
	public void recompute(List<Tuple> population) {
		super.recompute(population);
		// Reset the counters
		cg = 0;
		cb = 0;
		skipRs = -1;
		skipSeq = -1;
	}
	
	/**
	 * Shrinks the sample to the specified new size.
	 * 
	 * @param newSize	new sample size (cannot be greater than the old size)
	 */
	private void shrink(int newSize) {
		if (newSize > size())
			throw new IllegalArgumentException("new sample size is larger than current one");
		while (newSize < size()) { 		
			// Removing uniformly chosen positions keeps the remaining sample uniform.
			sample.remove(random.nextInt(size()));
			noRandom++;
			noModifications++;
		}
	}
	
	/**
	 * Convert the sample into a sample of the specified size to in the reservoir state. Uncompensated deletions
	 * are dealt with by adding the new deletions to b(= cg + cb) and skipping the sum of these with probabilities.
	 * 
	 * @param newSize	size of the new sample to convert to (this size must be smaller than the current size in this
	 * 					implementation) 
	 */
	public void reduce(int newSize) {
		// The new size must be strictly below the current target.
		if (newSize >= targetSize)
			throw new IllegalArgumentException("New sample size is larger than or equal to the current one.");
		if (size() == count) { // Full sample, convert directly to reservoir state
			if (size() > newSize)
				shrink(newSize);
			cg = 0;
			cb = 0;			
		}
		else { // Merged version
			
			int d = cg + cb;
			
			// Do we shrink the sample?
			int x = nextHyperGeometric(random, targetSize, size(), newSize);
			if (x <= size())
				shrink(x);
			
			// We imitate CS code behavior by simply reducing the delete counters
			cg = newSize - x;
			cb = d - cg;
		}
		
		// Update attributes
		targetSize = newSize;
		skipRs = -1;
		skipSeq = -1;
	}
	
	/**
	 * Enlarge the sample using the specified algorithm.
	 * 
	 * @param newSize	size of the new sample (this size must be greater than the current size in this
	 * 					implementation)
	 */
	public void enlarge(int newSize, List<Tuple> population, int d) {
		
		if (cg + cb > 0)
			throw new IllegalArgumentException("Can't enlarge sample when there are uncompensated deletions.");
		if (newSize <= targetSize)
			throw new IllegalArgumentException("New sample size is smaller than or equal to the current one.");
		if (population.size() != count)
			throw new IllegalArgumentException("Population sizes do not match.");

		// Replace a reservoir by one with the new capacity
		if (sample instanceof Reservoir) {
			// The old Reservoir is bounded by the old target, so a larger one is needed before
			// growing.
			Reservoir newSample = new Reservoir(newSize);
			newSample.addAll(sample);
			sample = newSample;
		}
		
		// Do we shrink or enlarge the sample?
		int x = nextHyperGeometric(random, count + d, count, newSize);
		if (x <= size())
			shrink(x);
		else if (x > size()) {
			// The target is temporarily set to x so refill stops at x tuples. It is restored
			// below.
			targetSize = x;
			refill(population);
		}
		
		// Correct the delete counters, adding more deletions as more insertions happen
		cg = newSize - x;
		cb = d - cg;
		targetSize = newSize;
		skipRs = -1;
		skipSeq = -1;
		
	}
	
	public void enlarge(int newSize, List<Tuple> population, double ta, double tb, double p) {
		throw new NotImplementedException();
	}
	
	/**
	 * Sets the use of Vitter's skip algorithm Z.
	 * 
	 * @param useSkipRs
	 */
	public void setUseSkipRs(boolean useSkipRs) {
		// Keeps a pending skip when the setting is unchanged.
		if (this.useSkipRs == useSkipRs)
			return;
		
		this.useSkipRs = useSkipRs;
		// Update the counters
		skipRs = -1;
	}
	
	/**
	 * Sets the use of sequential algorithm to determine the next element that is part of the
	 * sub-stream of insertions.
	 * 
	 * @param useSkipSeq
	 */
	public void setUseSkipSeq(boolean useSkipSeq) {
		if (this.useSkipSeq == useSkipSeq)
			return;
		
		this.useSkipSeq = useSkipSeq;
		// Update the counters
		skipSeq = -1;
	}
	
	// ----------------------------- GETTERS AND SETTERS -----------------------------	
	
	public int getNoUncompensatedDeletions() {
		return cg + cb;
	}
	
	// ----------------------------- TESTING -----------------------------
	/**
	 * Main method used to test the uniformity of random pairing samples and of merged random pairing samples.
	 * 
	 * @param args
	 * @throws SQLException 
	 * @throws ClassNotFoundException 
	 */
	public static void main(String[] args) throws ClassNotFoundException, SQLException {
		
		// Test tuples
		Tuple t1 = TupleFactory.getFixedSchemaTuple("A");
		Tuple t2 = TupleFactory.getFixedSchemaTuple("B");
		Tuple t3 = TupleFactory.getFixedSchemaTuple("C");
		Tuple t4 = TupleFactory.getFixedSchemaTuple("D");
		Tuple t5 = TupleFactory.getFixedSchemaTuple("E");
		Tuple t6 = TupleFactory.getFixedSchemaTuple("F");
		Tuple t7 = TupleFactory.getFixedSchemaTuple("G");
		
		// Test the frequencies of the resulting sample contents
		System.out.println("UNIFORMITY TEST");
		// Target 3: five adds, three removes and two adds leave pending deletions to compensate.
		// Same-size contents should appear with roughly equal frequency.
		RandomPairingSample sample = new RandomPairingSample(3);
		Map<Collection<Tuple>, Integer> frequencies = new HashMap<Collection<Tuple>, Integer>();
		for (int i = 0; i < 100000; i++) {
			sample.clear();
			
			sample.add(t1);
			sample.add(t2);
			sample.add(t3);
			sample.add(t4);
			sample.add(t5);
			
			sample.remove(t1);
			sample.remove(t3);
			sample.remove(t4);
			
			sample.add(t6);
			sample.add(t7);
			
			List<Tuple> content = new ArrayList<Tuple>(sample.getSample());
			// Sorting makes the map key independent of sample order.
			Collections.sort(content);
			
			Integer c = frequencies.get(content);
			if (c == null)
				c = 1;
			else
				c++;
			frequencies.put(content, c);
		}
		
		for (Map.Entry<Collection<Tuple>, Integer> entry : frequencies.entrySet()) {
			for (Tuple t : entry.getKey())
				System.out.print(t.getValue(0).getString());
			System.out.println("\t" + entry.getKey().size() + "\t" + entry.getValue());
		}
		// Test merging
		System.out.println();
		System.out.println("MERGING TEST");
		RandomPairingSample s1 = new RandomPairingSample(2);
		RandomPairingSample s2 = new RandomPairingSample(2);
		frequencies = new HashMap<Collection<Tuple>, Integer>();
		for (int i = 0; i < 100000; i++) {
			s1.clear();
			s2.clear();
			
			s1.add(t1);
			s1.add(t2);
			s1.add(t3);
			s1.remove(t3);
			
			s2.add(t4);
			s2.add(t5);
			s2.add(t6);
			s2.remove(t4);
			s2.remove(t6);
			s2.add(t7);
			
			// Called on s1, so s1's generator and skip settings are used.
			RandomPairingSample s = s1.merge(s1, s2);
			List<Tuple> content = new ArrayList<Tuple>(s.getSample());
			Collections.sort(content);
			
			Integer c = frequencies.get(content);
			if (c == null)
				c = 1;
			else
				c++;
			frequencies.put(content, c);
		}
		
		for (Map.Entry<Collection<Tuple>, Integer> entry : frequencies.entrySet()) {
			for (Tuple t : entry.getKey())
				System.out.print(t.getValue(0).getString());
			System.out.println("\t" + entry.getKey().size() + "\t" + entry.getValue());
		}

	}

	
}
