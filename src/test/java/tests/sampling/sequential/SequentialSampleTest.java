package tests.sampling.sequential;

import data.structures.Operation;
import data.structures.Sequence;

import math.UniformityTest;
import math.random.MyRandom;

import org.apache.commons.math.MathException;
import org.apache.commons.math.stat.inference.TestUtils;
import org.junit.Assert;
import org.junit.Test;

import sampling.sequential.SequentialSample;

/**
 * Tests a set of functions
 * that skip a number of items
 * from a sequence.
 * 
 */
public class SequentialSampleTest {

	/** the significance level. */
	private static final double SIGNIFICANCE = 0.01;
	/** number of executions. */
	private final int REPS = 1000000;
	/** the population size. */
	private final int N = 1000;
	/** the sample size. */
	private final int n = 10;
	/** the size of the expected counts and the observed counts. */
	private final int size = N - n;

	/**
	 * One generator is shared by every test in this class, so draws in one test shift the stream
	 * seen by the next.
	 */
	private static MyRandom random = MyRandom.getInstance();
	
	/**
	 * Expected counts according to definition of skip functions.
	 * 
	 * @param N the population size
	 * @param n the sample size
	 * @param size the size of the expected counts array
	 * @return the expected counts
	 */
	private double[] getExpectedCounts(int N, int n, int size) {
		// Running probability that all earlier items were passed over.
		double neg = 1.0;
		double[] expected = new double[size];
		for (int i = 0; i < size; i++) {
			// Chance of taking item i once i items have been skipped: n of the remaining N - i.
			// For N=1000, n=10, expected[0] = 10/1000 * 1e6 = 10000 and expected[1] = 0.99 *
			// 10/999 * 1e6 ≈ 9909.9.
			double p = (double) n / (N - i);
			expected[i] = neg * p * REPS;
			neg *= (1 - p);
		}
		return expected;
	}

	
	/**
	 * Tests the skipS function in SequentialSample.
	 * 
	 * @throws IllegalArgumentException the illegal argument exception
	 * @throws MathException 
	 */
	@Test
	public void skipS() throws IllegalArgumentException, MathException {
		// Indexed by skip length, so a skip of size or more throws ArrayIndexOutOfBoundsException
		// and fails the test.
		long[] observed = new long[size];
		
		//init counters
		for (int i = 0; i < size; i++)
			observed[i] = 0;
		
		// sample skip counts
		for (int i = 0; i < REPS; i++) {
			int skip = SequentialSample.skipS(random, N, n);
			observed[skip]++;
		}
		
		// chiSquareTest returns true when the fit is rejected at SIGNIFICANCE. With 0.01, even an
		// exact sampler fails about one run in a hundred per assertion.
		Assert.assertFalse("Chi-square test failed.",
				TestUtils.chiSquareTest(getExpectedCounts(N, n, size), observed,
						SIGNIFICANCE));
	}


	/**
	 * Tests the skipA function in SequentialSample.
	 * 
	 * @throws IllegalArgumentException the illegal argument exception
	 * @throws MathException 
	 */
	@Test
	public void skipA() throws IllegalArgumentException, MathException {
		long[] observed = new long[size];
		
		//init counters
		for (int i = 0; i < size; i++)
			observed[i] = 0;
		
		// sample skip counts
		for (int i = 0; i < REPS; i++) {
			int skip = SequentialSample.skipA(random, N, n);
			observed[skip]++;
		}
		
		Assert.assertFalse("Chi-square test failed.",
				TestUtils.chiSquareTest(getExpectedCounts(N, n, size), observed,
						SIGNIFICANCE));
	}

	
	/**
	 * Tests the skipD function in SequentialSample.
	 * 
	 * @throws IllegalArgumentException the illegal argument exception
	 * @throws MathException 
	 */
	@Test
	public void skipD() throws IllegalArgumentException, MathException {
		long[] observed = new long[size];
		
		//init counters
		for (int i = 0; i < size; i++)
			observed[i] = 0;
		
		// sample skip counts
		for (int i = 0; i < REPS; i++) {
			int skip = SequentialSample.skipD(random, N, n);
			observed[skip]++;
		}
		
		Assert.assertFalse("Chi-square test failed.",
				TestUtils.chiSquareTest(getExpectedCounts(N, n, size), observed,
						SIGNIFICANCE));
	}
	
	
	/**
	 * Tests the skipE function in SequentialSample
	 * for every sample size below the population size.
	 * 
	 * @throws IllegalArgumentException the illegal argument exception
	 * @throws MathException 
	 */
	
	@Test
	public void skipE() throws IllegalArgumentException, MathException {
		final int N = 10;
		
		for (int n = 1; n < N; n++) {
			// Skips run from 0 to N - n. At i = N - n, p = n/n = 1, so the last expected count
			// takes all remaining mass and the counts sum to REPS. For n=1, every count is 100000.
			final int ssize = N - n + 1;
			
			long[] observed = new long[ssize];
			
			//init counters
			for (int i = 0; i < ssize; i++)
				observed[i] = 0;
			
			// sample skip.
			for (int i = 0; i < REPS; i++) {
				int skip = SequentialSample.skipE(random, N, n);
				observed[skip]++;
			}
		
			for (int i = 0; i < ssize; i++)
				System.out.print(getExpectedCounts(N, n, ssize)[i] + ":" + observed[i] + " ");
		
			System.out.println();
			
			Assert.assertFalse("Chi-square test failed for n="+ n+ ".",
					TestUtils.chiSquareTest(getExpectedCounts(N, n, ssize), observed,
							SIGNIFICANCE * 1));
		}
	}


	
	/**
	 * Tests Sequential sampling for insertions.
	 */
	
	@Test
	public void uniformityInsert() {
		final int INS = 50;
		final int M = 3;
		Sequence seq = new Sequence(Operation.Type.INSERT, 1, INS);
		SequentialSample sample = new SequentialSample(INS, M);
		// Uniformity over 100000 fixed-size samples of M from INS inserted items.
		UniformityTest.testUniformityFixed(sample, seq, M, 100000);
	}

	/**
	 * skipE with two slots left in a population of 30,000: the skip averages (N-2)/3.
	 */
	@Test
	public void skipEOfTwoInALargePopulation() {
		final int N = 30000;
		double sum = 0;
		for (int i = 0; i < 10000; i++)
			sum += SequentialSample.skipE(random, N, 2);
		Assert.assertEquals((N - 2) / 3.0, sum / 10000, 1000);
	}
}
