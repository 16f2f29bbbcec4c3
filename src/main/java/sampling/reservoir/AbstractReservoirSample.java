package sampling.reservoir;

import data.iterator.TupleIteratorMetaData;
import data.type.Tuple;

import java.util.List;

import math.MathTools;
import math.random.MyRandom;

import sampling.UniformSample;
import sampling.sequential.SequentialSample;

/**
 * This calss represents a general reservoir sample abstraction of a bag of tuples. It provides utility methods that 
 * are commin to all reservoir sample implementations.
 */
public abstract class AbstractReservoirSample extends UniformSample {
	
	// Target sample size
	protected int targetSize;

	// Performance counters
	protected int noModifications; // Total number of sample modifications througout the lifetime of the sampler
	protected int noPopulationAccesses; // Total number of population probes
	protected int noRandom; // Total number of times a random number is generated

	// ----------------------------- CONSTRUCTORS -----------------------------
	/**
	 * Initializes the sample to the specified target size and uses the specified random generator.
	 * 
	 * @param targetSize
	 * @param random
	 */
	public AbstractReservoirSample(TupleIteratorMetaData metadata, int targetSize, MyRandom random) {
		super(metadata, random);
		
		this.targetSize = targetSize;
		// The sample is a Reservoir bounded by the target size, so it never holds more than
		// targetSize tuples.
		this.sample = new Reservoir(targetSize); 
		
		noModifications = 0;
		noPopulationAccesses = 0;
		noRandom = 0;
		
	}
	
	/**
	 * Initializes the sample to the specified target size and uses a default random generator.
	 * 
	 * @param targetSize
	 */
	public AbstractReservoirSample(TupleIteratorMetaData metadata, int targetSize) {
		this(metadata, targetSize, MyRandom.getInstance());
	}	
	
	/**
	 * Initializes the sample to the specified target size and uses the specified random generator.
	 * 
	 * @param targetSize
	 * @param random
	 */
	public AbstractReservoirSample(int targetSize, MyRandom random) {
		// No metadata is attached in this form.
		this(null, targetSize, random);
	}
	
	/**
	 * Initializes the sample to the specified target size and uses a default random generator.
	 * 
	 * @param targetSize
	 */
	public AbstractReservoirSample(int targetSize) {
		this(null, targetSize, MyRandom.getInstance());
	}

	// ----------------------------- SAMPLE MANIPULATION METHODS -----------------------------
	/**
	 * Clears the sample.
	 */	
	@Override
	public void clear() {
		sample.clear();
		// Unlike clearPerformanceCounters, this also resets the population count.
		count = 0;
		
		noModifications = 0;
		noPopulationAccesses = 0;
		noRandom = 0;
	}

	/**
	 * Recreate the sample by randomly picking tuples from the population.
	 * 
	 * @param population	the new population.
	 */	
	public void refill(List<Tuple> population) {
		// count is the population size tracked by add and remove; the list must describe exactly
		// that population.
		if (population.size() != count)
			throw new IllegalArgumentException();
		
		// Draws with replacement and skips tuples already present. It ends only when
		// min(targetSize, count) distinct tuples are held, so the population must supply that
		// many. No modifications are counted here.
		while (sample.size() < targetSize && sample.size() < count) {
			Tuple t = population.get(random.nextInt(count));
			noRandom++;
			noPopulationAccesses++;
			if (!sample.contains(t))
				sample.add(t);
		}
	}

	/**
	 * Recompute the sample by recomputing it from scratch. This method is typically used to refill the sample
	 * after we've deleted all its tuple. For a constant-space locator, the population should always be accessible
	 * as a query (at the very lease a group by query).
	 * 
	 * @param population
	 */
	public void recompute(List<Tuple> population) {
		// Recreate the constant-space sampler
		if (population.size() != count)
			throw new IllegalArgumentException();
		// Picks min(count, targetSize) of the count tuples in one pass, so the result is never
		// larger than the population.
		SequentialSample s = new SequentialSample(count, Math.min(count, targetSize));
		s.addAll(population);
		// Both the clearing and the refill are counted as modifications, one per tuple.
		noModifications += sample.size(); // clearing
		sample.clear();
		sample.addAll(s.getSample());
		noModifications += sample.size(); // refilling
		noPopulationAccesses += sample.size();
		noRandom += sample.size();
	}

	// ----------------------------- RESERVOIR SKIP COMPUTATIONS -----------------------------
	/**
	 * Reservoir Algorithm R - obtain number of records to skip before the next one that must be 
	 * placed into the reservoir
	 * 
	 * @param random	random generator
	 * @param n			reservoir size
	 * @param N			current file position (position of next record to be processed (0-origin))
	 * @return			number of records to skip
	 */
	public static int skipR(MyRandom random, int n, int N) {
		// One uniform draw per candidate record, each accepted with probability n / (N + S). For
		// example, with n 3 and N 6 the first candidate is taken with probability 0.5.
		int S;

		// Each record is accepted with probability n / (N + S)
		for (S = 0; random.nextDouble() >= (double) n / (N + S); S++)
			;

		return S; 														// Return the number found
	}

	/**
	 * Reservoir Algorithm R - obtain number of records to skip before the next one that must be 
	 * placed into the reservoir
	 * 
	 * @param n			reservoir size
	 * @param N			current file position (position of next record to be processed (0-origin))
	 * @return			number of records to skip
	 */
	public int skipR(int n, int N) {
		return skipR(random, n, N);
	}

	/**
	 * Reservoir Algorithm X - obtain number of records to skip before the next one that must be 
	 * placed into the reservoir
	 * 
	 * @param random	random generator
	 * @param n			reservoir size
	 * @param N			current file position (position of next record to be processed (0-origin))
	 * @return			number of records to skip
	 */
	public static int skipX(MyRandom random, int n, int N) {

		double V = random.nextDouble();
		int S = 0;

		int num = N - n;
		// quot is the probability that none of the next S + 1 records is taken. When N <= n it is
		// at most 0, so the next record is taken at once.
		double quot = num / (double) N;								
		// With n 3, N 6 and V 0.4: quot 0.5 exceeds V, so S becomes 1 and quot becomes 0.5 * 4 / 7
		// ≈ 0.29, which ends the loop with S = 1.
		while (quot > V) {												// Does this record do it?
			S++; 				   												// Skip so far
			N++;
			num++;

			// Update the quotient with the next factor num / N
			quot = quot * num / N;		
		}

		return S;
	}

	/**
	 * Reservoir Algorithm X - obtain number of records to skip before the next one that must be 
	 * placed into the reservoir
	 * 
	 * @param n			reservoir size
	 * @param N			current file position (position of next record to be processed (0-origin))
	 * @return			number of records to skip
	 */
	public int skipX(int n, int N) {
		return skipX(random, n, N);
	}

	/**
	 * Reservoir Algorithm Z - obtain number of records to skip before the next one that must be 
	 * placed into the reservoir
	 * 
	 * @param random	random generator
	 * @param n			reservoir size
	 * @param N			current file position (position of next record to be processed (0-origin))
	 * @return			number of records to skip
	 */
	public static int skipZ(MyRandom random, int n, int N) {

		double nreal;
		double U, W, H;
		double T = 22;
		int S;
		int t = N - 1, term;

		// For small t, Algorithm X is used instead. For example, with n 10 this holds while N <=
		// 221.
		if (t <= T * n)
			return skipX(random, n, N);

		nreal = n;

		term = t - n + 1;

		// W = U^(-1/n) for a uniform U. It is redrawn at the end of every rejected round.
		W = Math.exp(-Math.log(random.nextDouble()) / nreal);

		while (true) {
			// Step Z1
			U = random.nextDouble();

			// Step Z2
			H = t * (W - 1);
			S = (int) Math.floor(H);
			double lhs = Math.exp(Math.log(U 
					* MathTools.square((double) (t + 1) / term) * (term + S) 
					/ (t + H))
					/ n);
			double rhs = (t + H) / (term + S) * term / t;
			if (lhs <= rhs)
				return S;

			// Step Z3
			double y;
			int numer_lim, denom;
			y = U * (t + 1) / term * (t + S + 1) / (t + H);

			// The multiplication range depends on whether S exceeds n. Each step multiplies y by
			// numer / denom while both count down.
			if (n < S) {
				denom = t;
				numer_lim = term + S;
			} else {
				denom = t - n + S;
				numer_lim = t + 1;
			}

			for (int numer = t + S; numer >= numer_lim; numer--) {
				y = y * numer / denom;
				denom--;
			}
			if (Math.exp(Math.log(y) / n) <= (t + H) / t)
				return S;
			W = Math.exp(-Math.log(random.nextDouble()) / nreal); // Generate u**(-1/n)
		}
	}		

	/**
	 * Reservoir Algorithm Z - obtain number of records to skip before the next one that must be 
	 * placed into the reservoir
	 * 
	 * @param n			reservoir size
	 * @param N			current file position (position of next record to be processed (0-origin))
	 * @return			number of records to skip
	 */
	public int skipZ(int n, int N) {
		return skipZ(random, n, N);
	}

	// ----------------------------- GETTERS AND SETTERS -----------------------------	
	/** 
	 * A reservoir sample is bounded by its target size.
	 */
	@Override
	public int maxSize() {
		return targetSize;
	}

	/**
	 * Returns the total number of sample modifications throughout the lifetime of the sampler.
	 */
	public int getNoModifications() {
		return noModifications;
	}	
	
	/**
	 * Returns the amount population accesses throughout the lifetime of the sampler.
	 */
	public int getNoPopulationAccesses() {
		return noPopulationAccesses;
	}
	
	/**
	 * Returns the amount of times a random number was generated throughout the lifetime of the sampler.
	 */
	public int getNoRandom() {
		return noRandom;
	}
	
	/**
	 * Clears the performance counters (do not reset the total count).
	 */
	public void clearPerformanceCounters() {
		noModifications = 0;
		noPopulationAccesses = 0;
		noRandom = 0;
	}
	
}
