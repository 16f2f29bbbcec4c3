package sampling.distinct.evaluation;

import data.type.Tuple;
import data.type.TupleFactory;

import evaluation.tui.EvaluationTUI;

import java.util.Random;

import math.hash.DieHash;
import math.hash.IntCipherHash;
import math.random.MyRandom;

import sampling.distinct.AkmvSynopsis;
import sampling.distinct.DistinctSample;

/**
 * Evaluates the distinct-value sampler.
 */
public class DistinctEvaluation extends EvaluationTUI {

	// Data
	
	/** Field separator. */
	private final String DEL = "\t";
	private MyRandom random = new MyRandom();
	
	
	// Constructor
	
	/** Creates a new instance. */
	public DistinctEvaluation() {
		// Three tests, numbered 0 to 2 in runTest. Any other number falls through to the default
		// case and does nothing.
		super(3);
	}

	
	// Public Methods
	
	@Override
	public void runTest(int testNo) {
		switch (testNo) {
			case 0:
				evaluateDistinctValueEstimatorD();
				break;
				
			case 1:
				evaluateDistinctValueEstimatorM();
				break;
				
			case 2:
				compareSize();
				break;
				
			default:
				break;
		}
	}

	
	// Helpers
	
	/**
	 * Overrides the <code>hash()</code> method to hash the first value of a
	 * <code>Tuple</code> as an <code>int</code>.
	 */
	private class MyHashFunction extends IntCipherHash {
		
		// Constructor
		
		public MyHashFunction(Random random) {
			super(random);
		}
		
		@Override
		public int hash(Object o) {
			// Only the first value is hashed, so tuples with equal first ints hash alike. Passing
			// anything that is not a Tuple throws ClassCastException.
			return hash(((Tuple)o).getValue(0).getInt());
		}
		
	}

	
	// Test Implementations
	
	/**
	 * Evaluates the estimation of the number of distinct values (D) with
	 * varying populations sizes and a fixed sample size (M).
	 */
	private void evaluateDistinctValueEstimatorD() {
		// Create Config Data
		final int M             = 1000;
		final int D             = 100000;
		// With D = 100000 this gives 100 rows per run, plus the row for the empty synopsis.
		final int PRINT_FREQ    =  1000;
		final int RUNS          =  1000;
		
		// Print Diagnostics
		System.out.println("# Test 0: DistinctEvalution.evaluateDistinctValueEstimatorD()");
		System.out.println("# Evaluates distinct-item estimation with a fixed sample size " +
				             "and varying population sizes");
		System.out.println("#");
		System.out.println("# M             = " + M);
		System.out.println("# N             = " + D);
		System.out.println("# PRINT_FREQ    = " + PRINT_FREQ);
		System.out.println("# RUNS          = " + RUNS);
		System.out.println("#");
		System.out.println("# RUN\tD\tD^");
		for (int run = 0; run < RUNS; run++) {
			// Each run gets a new hash function drawn from the shared generator, so the runs are
			// independent trials.
			AkmvSynopsis s = new AkmvSynopsis(M, new MyHashFunction(random));
			System.out.println(run + DEL + 0 + DEL + s.estimateDistinctValues());
			
			// Create sample and print diagnostics
			for (int i = 1; i <= D; i++) {
				// Tuples 1..i are all distinct, so after i adds the true count is exactly i. This
				// is the D column the estimate is compared against.
				s.add(TupleFactory.getFixedSchemaTuple(i));
				
				if (i % PRINT_FREQ == 0) {
					System.out.println(run + DEL + i + DEL + s.estimateDistinctValues());
				}
			}
		}
	}
	
	/**
	 * Evaluates the estimation of the number of distinct values (D) with
	 * a fixed populations size and a varying sample size (M).
	 */
	private void evaluateDistinctValueEstimatorM() {
		// Create Config Data
		final Integer[] M   = {10, 20, 40, 80, 100, 200, 400, 800, 1000,
				             2000, 4000, 8000, 10000};
		final int D             = 100000;
		final int RUNS          =  1000;
		
		// Print Diagnostics
		System.out.println("# Test 1: DistinctEvalution.evaluateDistinctValueEstimatorM()");
		System.out.println("# Evaluates distinct-item estimation with a varying sample sizes " +
				             "and a fixed population size");
		System.out.println("#");
		System.out.println("# M             = " + arrayToString(M));
		System.out.println("# N             = " + D);
		System.out.println("# RUNS          = " + RUNS);
		System.out.println("#");
		System.out.println("# RUN\tM\tD^");
		for (int run = 0; run < RUNS; run++) {
			// Create sample and print diagnostics
			for (int m: M) {
				// A new synopsis for every m, so each sample size sees the whole stream. The true
				// answer is always 100000.
				AkmvSynopsis s = new AkmvSynopsis(m, new MyHashFunction(random));
				for (int i = 1; i <= D; i++) {
					s.add(TupleFactory.getFixedSchemaTuple(i));
				}
				System.out.println(run + DEL + m + DEL + s.estimateDistinctValues());
			}
		}
	}
	
	/**
	 * Compares the size of the <code>AkmvSynopsis</code> and the
	 * <code>DistinctSample</code>.
	 */
	private void compareSize() {
		// Create Config Data
		final int D             = 1000000;
		final int M             =    2000;
		final int PRINT_FREQ    =   10000;
		
		// Print Diagnostics
		System.out.println("# Test 2: DistinctEvalution.compareSize()");
		System.out.println("# Evaluates the sample size of several distinct-item sampling schemes");
		System.out.println("#");
		System.out.println("# D             = " + D);
		System.out.println("# M             = " + M);
		System.out.println("# PRINT_FREQ    = " + PRINT_FREQ);
		System.out.println("#");
		System.out.println("# D\tDIR\tDISTINCT");
		
		// Create sample and print diagnostics
		AkmvSynopsis dirSample = new AkmvSynopsis(M, new MyHashFunction(random));
		DistinctSample dSample = new DistinctSample(M,
		                             new DieHash(new MyHashFunction(random), 32));
		// l holds the DistinctSample level as of the last printed row.
		int oldDirSampleSize, oldDSampleSize, l = 0;
		
		System.out.println(0 + DEL + 0 + DEL + 0);
		for (int i = 1; i <= D; i++) {
			Tuple t = TupleFactory.getFixedSchemaTuple(i);
			
			// Add item to samples
			oldDirSampleSize = dirSample.compressedSize();
			dirSample.add(t);
			oldDSampleSize = dSample.compressedSize();
			dSample.add(t);
			
			// Print output
			if (i % PRINT_FREQ == 0) {
				System.out.println(i + DEL + dirSample.compressedSize() +
				                   DEL + dSample.compressedSize());
				l = dSample.getLevel();
			} else if (l != dSample.getLevel()) {
				System.out.println((i - 1) + DEL + oldDirSampleSize +
				                   DEL + oldDSampleSize);
				System.out.println(i + DEL + dirSample.compressedSize() +
					               DEL + dSample.compressedSize());
				l = dSample.getLevel();
			}
		}
	}

	
	// Entry Point

	public static void main(String[] args) {
		DistinctEvaluation myEval = new DistinctEvaluation();
		// Only the size comparison is run from here.
		myEval.runTest(2);
	}

}
