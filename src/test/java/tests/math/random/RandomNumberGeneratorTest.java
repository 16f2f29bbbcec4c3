/*
 * Checks nextBinomial against the exact binomial distribution with a chi-square goodness-of-fit
 * test. It draws a million values for n=100 and p=0.012 and counts how often each outcome 0..n
 * occurs. Those counts are compared with the expected counts from commons-math.
 */
package tests.math.random;

import junit.framework.JUnit4TestAdapter;

import math.random.MyRandom;
import math.random.RandomNumberGenerator;

import org.apache.commons.math.MathException;
import org.apache.commons.math.distribution.BinomialDistribution;
import org.apache.commons.math.distribution.BinomialDistributionImpl;
import org.apache.commons.math.stat.inference.TestUtils;
import org.junit.Assert;
import org.junit.Test;

public class RandomNumberGeneratorTest {
	MyRandom random = MyRandom.getInstance();
	
	@Test
	public void testNextBinomial() {
		int n = 100;
		double p = .012;
		int reps = 1000000;
		long[] o = new long[n+1];
		for (int i=0;i<n+1;i++)
			o[i]=0L;
		for (int i=0;i<reps;i++) {
			o[RandomNumberGenerator.nextBinomial(n,p,random)]++;
		}
		BinomialDistribution binomial = new BinomialDistributionImpl(n, p);
		double[] e = new double[n+1];
		for (int i=0;i<n+1;i++)
			e[i] = binomial.probability(i)*reps;
		try {
			// chiSquareTest returns true when the fit is rejected at significance 0.01, so the
			// assertion fails only on a poor fit.
			Assert.assertFalse("Chi-square test failed.", TestUtils.chiSquareTest(e, o, .01));
		} catch (MathException ex) {
			Assert.fail(ex.getMessage());
		}
	}
	
	public static junit.framework.Test suite() {
		return new JUnit4TestAdapter(RandomNumberGeneratorTest.class);
	}
}
