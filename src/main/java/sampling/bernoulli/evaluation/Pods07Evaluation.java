package sampling.bernoulli.evaluation;

import cern.jet.random.Distributions;
import cern.jet.random.engine.MersenneTwister;

import data.type.DoubleValue;
import data.type.IntegerValue;
import data.type.Tuple;
import data.type.TupleFactory;

import evaluation.tui.EvaluationTUI;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import math.MathTools;
import math.Totals;

import sampling.TupleCounter;
import sampling.bernoulli.AugmentedBernoulliSample;
import sampling.bernoulli.AugmentedTupleCounter;

public class Pods07Evaluation extends EvaluationTUI {


	// Variables
	
	private final String DEL = "\t";

	
	
	// Methods
	
	public Pods07Evaluation() {
		super(2);
	}
	
	
	@Override
	public void runTest(int testNo) {
		// Only tests 0 to 2 exist; any other number prints nothing.
		switch (testNo) {
		case 0:
			evaluateDistinctValues();
			break;
		case 1:
			evaluatePetersEstimator();
			break;
		case 2:
			verifyVariance();
			break;			
		}
	}
	
	
	/** Generates an array with zipfian random numbers.
	 * @param N The number of values to generate. */
	public int[] generateZipfian(int N, double z) {
		// Fixed seed 0 makes every call yield the same data, so the true distinct count is
		// computed once for all runs.
		MersenneTwister mt = new MersenneTwister(0);
		int[] result = new int[N];
		for (int i = 0; i < N; i++) {
			result[i] = Distributions.nextZipfInt(z, mt);
		}
		return result;
	}
	
	
	/** Returns the number of distinct values in {@code data}. */
	public int distinctValues(int[] data) {
		Set<Integer> set = new HashSet<Integer>();
		for (int i = 0; i < data.length; i++) {
			set.add(data[i]);
		}
		return set.size();
	}
	
	

	private void evaluateDistinctValues() {
		final int N = 100000;
		final double z = 1.5;
		final Double[] f = new Double[] {0.1, 0.01, 0.001};
		final int RUNS = 10;
		
		System.out.println("# N             = " + N);
		System.out.println("# z             = " + z);
		System.out.println("# f             = " + arrayToString(f));
		System.out.println("# RUNS          = " + RUNS);
		System.out.println("#");
		System.out.println("# RUN" + DEL
				+ "q" + DEL
				+ "N" + DEL
				+ "Z" + DEL 
				+ "ALGORITHM" + DEL
				+ "REAL" + DEL
				+ "ESTIMATE");
		int[] data1 = generateZipfian(N, z);
		// Exact count over the whole data, printed as the REAL column the estimates are compared
		// with.
		int distinctValues = distinctValues(data1);
		
		for (int run = 0; run < RUNS; run++) {
			for (double q : f) {
				AugmentedBernoulliSample sample;
				// Evaluate Augmented BernoulliSample
				sample = new AugmentedBernoulliSample(q);
				for (int i = 0; i < N; i++) {
					Tuple t = TupleFactory.getFixedSchemaTuple(data1[i]);
					sample.add(t);
				}
				System.out.println(run + DEL
						+ q + DEL
						+ N + DEL
						+ z + DEL
						+ "AUGMENTED_BERN" + DEL
						+ distinctValues + DEL
						+ sample.estimateDistinctValues());
			}
		}
	}

	

	/** Probability of outcome {@code m} for a value that occurs {@code N}
	 * times, under Bernoulli-sampling with probability {@code q}.
	 * @param q The Bernoulli-probability. */
	private double PY(double q, int N, int m) {
		// m = 0 means none of the N occurrences was sampled. Otherwise m counts the occurrences
		// from the first sampled one to the end: N - m misses, then one hit. Example: q = 0.5 and
		// N = 2 give 0.25, 0.25 and 0.5 for m = 0, 1 and 2, which sum to 1.
		if (m == 0) {
			return Math.pow(1 - q, N);
		} else {
			return q * Math.pow(1 - q, N - m);
		}
	}
	
	
	/** Returns the expected value of the distinct-value estimate. */
	private double ED_B(double q, int N) {
		double result = 0;
		// m = 0 is left out because it contributes an estimate of 0. Each observed m maps to the
		// estimate 1 / (1 - (1 - q)^(m - 1 + 1/q)). For N = 0 the result is 0.
		for (int m = 1; m <= N; m++) {
			result += PY(q, N, m) / (1 - Math.pow(1 - q, m - 1 + 1.0/q));
		}
		return result; 
	}
	

	/** Returns the second moment of the distinct-value estimate. */
	private double ED_B2(double q, int N) {
		double result = 0;
		for (int m = 1; m <= N; m++) {
			result += PY(q, N, m)
					/ MathTools.square(1 - Math.pow(1 - q, m - 1 + 1.0/q));
		}
		return result; 
	}
	
	
	/** Returns the variance of the distinct-value estimate. */
	private double VD_B(double q, int N) {
		// Var = E[X^2] - E[X]^2.
		return ED_B2(q, N) - MathTools.square(ED_B(q, N));
	}
	
	
	/** Returns the mean-squared error of the distinct-value estimate. */
	private double MSED_B(double q, int N) {
		// Bias is measured against 1, the true distinct count for a single value occurring N
		// times.
		return VD_B(q, N) + MathTools.square(ED_B(q, N) - 1);
	}
	
	
	/** Evaluates the estimator for E[D_B] */
	private void evaluatePetersEstimator() {
		double q = 0.01;
		
		System.out.println("# N + E + V + MSE");
		// N runs from 0 to 500 at q = 0.01.
		for (int i = 0; i <= 500; i++) {
			System.out.println(i + "\t"
					+ ED_B(q, i) + "\t"
					+ VD_B(q, i) + "\t"
					+ MSED_B(q, i));
		}
	}
	
	
	/** This method verifies the variance estimator. A population consisting of
	 * a single value repeated {@code N} times is sampled several times. Then
	 * the mean and variance of the estimates are calculated. The variance
	 * should be close to the formula for the theoretical variance. */
	public void verifyVariance() {
		double q = 0.5;
		AugmentedBernoulliSample sample = new AugmentedBernoulliSample(q);
		final int rep = 10000;
		final int N = 10;
		Tuple t = new IntegerValue(1);

		// Run repeatedly and record results.
		Totals totals = new Totals(2, 0);
		for (int i = 0; i < rep; i++) {
			// The same sample object is reused, so it must be emptied to keep the repetitions
			// independent.
			sample.clear();
			for (int j = 0; j < N; j++) {
				sample.add(t);
			}
			Map<Tuple, TupleCounter> compressedSample = sample.getCompressedSample();
			double estimate = 0;
			// An empty compressed sample means t was never included, and the estimate is then 0.
			if (compressedSample.size() > 0) {
				// Y - 1 + 1/q estimates N from the counter of the single value.
				estimate = ((AugmentedTupleCounter) compressedSample.get(t)).getY() - 1 + 1.0/q;
			}
			totals.add(new DoubleValue(estimate));
		}

		// Do some statistical analysis.
		System.out.println("   Expected value: " + N);
		System.out.println("         obtained: " + totals.getMean());
		System.out.println();
		// For q = 0.5 and N = 10 this gives (0.5 - 0.5^11) / 0.25 ≈ 1.998.
		System.out.println("Expected variance: " + (1 - q - Math.pow(1 - q, N + 1)) / (q * q));
		System.out.println("         obtained: " + totals.getVariance());
		System.out.println();
		System.out.println("Variance estimate of Estan 2006: " + (1/q * (1/q - 1) * (1 - Math.pow(1 - q, N))));
	}
	
	
	public static void main(String[] args) {
		Pods07Evaluation myEval = new Pods07Evaluation();
		// Runs only the variance check.
		myEval.runTest(2);
	}

}
