/*
 * Runs one of two numbered simulation experiments and prints tab-separated results to standard
 * output, drawing random numbers from the shared MyRandom instance. countEstimate feeds a
 * BoundedPrioritySampleWOR with synthetic timestamps whose arrival rate changes at times 2 and 3.
 * testThetakDistribution compares theoretical probabilities of a stopping index against
 * frequencies observed over random uniform sets, and averages two estimators of n.
 */
package sampling.window.evaluation;

import data.functions.ColumnValueFunction;
import data.type.TupleFactory;

import evaluation.tui.EvaluationTUI;

import java.util.Arrays;
import java.util.Random;

import math.random.MyRandom;

import org.apache.commons.math.MathException;
import org.apache.commons.math.distribution.BinomialDistribution;
import org.apache.commons.math.distribution.BinomialDistributionImpl;
import org.apache.commons.math.special.Beta;

import sampling.window.BoundedPrioritySampleWOR;

/**
 * Evaluation of cardinality estimators
 */
public class WindowSamplingEvaluationTui extends EvaluationTUI {

	private Random random = MyRandom.getInstance();
	
	public WindowSamplingEvaluationTui() {
		super(1);
	}
	
	@Override
	public void runTest(int testNo) {
		switch(testNo) {
		case 0:
			countEstimate();
			break;
		case 1:
			testThetakDistribution();
			break;
		}
	}
	
	public void countEstimate() {
		/// Test parameters ///
		
		int k = 1000;
		int N = 100000;
		int reps = 1000;
		
		System.out.println("# Test 0: WindowSamplingEvaluationTui.countEstimate()");
		System.out.println("# Evaluation of cardinality estimates for different patterns of arrivals");
		System.out.println("#");
		System.out.println("# Test parameters:");
		System.out.println("# k                            = " + k);
		System.out.println("# N                            = " + N);
		System.out.println("#");
		System.out.println("# Output schema:");
		System.out.println("# N\tPATTERN_LASTWINDOW\tPATTERN_CURRENTWINDOW\tSAMPLESIZE\tCOUNT1\tCOUNT2");
		
		BoundedPrioritySampleWOR sample = new BoundedPrioritySampleWOR(k, new ColumnValueFunction(0), 1.0);
		
		for (int rep=0; rep<reps; ++rep) {
			for (int pattern1=-1; pattern1<=1; ++pattern1) {
				for (int pattern2=-1; pattern2<=1; ++pattern2) {
					sample.clear();
					double ts = 0;
					// The starting rate is chosen so that adding pattern1 and then pattern2 always
					// ends at rate 3; for example pattern1=1 and pattern2=-1 give rates 3, 4, 3,
					// and the smallest starting rate is 1.
					double rate = 3 - pattern1 - pattern2;
					while (ts < 2) {
						// Each gap is 3/(N*rate), so a rate of 3 yields N tuples per time unit.
						ts += 1. / (N / 3. * rate);
						sample.add(TupleFactory.getFixedSchemaTuple(ts));
					}
					rate += (double)pattern1;
					while (ts < 3) {
						ts += 1. / (N / 3. * rate);
						sample.add(TupleFactory.getFixedSchemaTuple(ts));
					}
					rate += (double)pattern2;
					while (ts < 4) {
						ts += 1. / (N / 3. * rate);
						sample.add(TupleFactory.getFixedSchemaTuple(ts));
					}
					System.out.println(N + "\t" + pattern1 + "\t" + pattern2 + "\t" + sample.size() + "\t" + sample.count1() + "\t" + sample.count2());
				}
			}
		}
		
	}
	
	public void testThetakDistribution() {
		double[] v = new double[]{.1, 0.15, 0.2, .5, .7, 1., 1.};
		final int k = v.length;
		int reps = 1000000;
		int n = 10;
		
		try {
	
		double[] u = new double[n];
		double[] expected = new double[k+1];
		int[] observed = new int[k+1];
		double[] sumest1 = new double[k+1];
		double[] sumest2 = new double[k+1];
		
		// compute expected (theoretical) probabilities
		for (int i=0; i<=k; ++i) {
			/*
			 * There are three cases: i==0, 0 < i < k, and i == k
			 */
			if (0<i && i<k) {
				BinomialDistribution binomial = new BinomialDistributionImpl(n, v[k-i-1]);
				expected[i] = binomial.probability(i)
					+ Beta.regularizedBeta(v[k-i], i, n-i+1)
					- Beta.regularizedBeta(v[k-i-1], i, n-i+1);
			}
			else if (i == 0) {
				// Probability that all n uniforms lie at or above v[k-1], the only way the scan
				// below can end with cu == 0.
				expected[i] = Math.pow(1.-v[k-1], n);
			}
			else {
				// i == k
				expected[i] = Beta.regularizedBeta(v[0], k, n-k+1);
			}
			observed[i] = 0;
			sumest1[i] = 0.;
			sumest2[i] = 0.;
		}
		
		// run experiment
		for (int run=0; run<reps; ++run) {
			// generate set U of n uniformly random numbers in [0,1]
			for (int i=0; i<n; ++i)
				u[i] = random.nextDouble();
			Arrays.sort(u);
			
			int cu = 0; // index in u
			int cv = 0; // index in v
			// On a miss cu-- cancels the loop's cu++, so each step advances exactly one of cu and
			// cv and cu+cv == k at exit; cu counts sorted u values accepted against the current
			// threshold v[cv]. Indexing u[cu] needs n >= k.
			for (int i=0; i<k; ++i,cu++) {
				if (u[cu] < v[cv]) {
					continue;
				}
				else {
					cu--;
					cv++;
				}
			}
			// cu is at least 1 here because nextDouble is below 1 = v[k-1], so u[cu-1] exists;
			// when cu < k, cv = k-cu >= 1, so v[cv-1] exists.
			observed[cu]++;
			if (cu > 1)
				sumest1[cu] += (cu-1)/u[cu];
			if (cu == k)
				sumest2[cu] += ((double)cu / k)*(k-1)/u[cu-1];
			else
				sumest2[cu] += ((double)cu / k)*(k-1)/Math.max(u[cu-1],v[cv-1]);
		}
		
		// print statistics
		System.out.println("# k'\texpected\tobserved\tavgest");
		double ev = 0;
		double avgest1 = 0;
		double avgest2 = 0;
		for (int i=0; i<=k; ++i) {
			// ev is the theoretical mean of the stopping index; each per-index average estimate is
			// weighted by that index's expected probability.
			ev += i * expected[i];
			if (i > 1)
				avgest1 += expected[i] * sumest1[i] / observed[i];
			if (observed[i] > 0)
				avgest2 += expected[i] * sumest2[i] / observed[i];
			System.out.println(i + "\t" + (expected[i] * reps) + "\t" + observed[i] + "\t" + (sumest1[i] / observed[i]) + "\t" + (sumest2[i] / observed[i]));
		}
		System.out.println();
		System.out.println("Expected value: " + ev);
		System.out.println("Avg. estimate of n (variant 1): " + avgest1);
		System.out.println("Avg. estimate of n (variant 2): " + avgest2);
		
		} catch (MathException e) { e.printStackTrace(); }
	}
	
	public static void main(String[] args) {
		WindowSamplingEvaluationTui eval = new WindowSamplingEvaluationTui();
		// Only the distribution test runs; test 0 is reachable through runTest(0).
		eval.runTest(1);
	}

}
