/*
 * Checks the skip generators skipR, skipX and skipZ of AbstractReservoirSample against the
 * distribution they are expected to follow, using chi-square goodness-of-fit tests from Commons
 * Math. The first three tests each draw a million skips for a reservoir of n = 10 after N = 1000
 * items, count them by value and compare the counts with getExpectedCounts. A final test groups
 * skipZ's output near its switch point into ten classes. All draws share one static MyRandom
 * instance.
 */
package tests.sampling.reservoir;

import junit.framework.JUnit4TestAdapter;

import math.random.MyRandom;

import org.apache.commons.math.MathException;
import org.apache.commons.math.stat.inference.TestUtils;
import org.junit.Assert;
import org.junit.Test;

import sampling.reservoir.AbstractReservoirSample;

public class AbstractReservoirSampleTest {
    

    /**
     * chiSquareTest returns true when the fit is rejected at this level, so each assertion fails
     * by chance in about one run out of a hundred even when a generator is right.
     */
    private final static double SIGNIFICANCE = 0.01;
    private final int REPS = 1000000;
    private final int N = 1000;
    private final int n = 10;
    /**
     * Number of skip values counted; a skip of 10000 or more would index past observed, but the
     * expected mass there is about (1000/11000)^10 of all draws, far below one count.
     */
    private final int size = 10000;
    private static MyRandom random = MyRandom.getInstance();
    
    /**
     * Expected count of each skip value i is the chance that items N to N+i-1 are all passed over,
     * each N+j with chance 1 - n/(N+j), times the chance n/(N+i) that item N+i is taken, scaled to
     * REPS. neg carries the running product of pass-over chances. For i = 0 this gives 10/1000 *
     * 10^6 = 10000, and for i = 1 it gives 0.99 * 10/1001 * 10^6, about 9890.
     */
    private double[] getExpectedCounts() {
        double neg = 1;
        double[] expected = new double[size];
        for (int i = 0; i < size; i++) {
            double p = ((double) n) / (N + i);
            expected[i] = neg * p * REPS;
            neg *= (1 - p);
        }
        return expected;
    }
    
    @Test
    public void skipR() throws IllegalArgumentException, MathException {
	long[] observed = new long[size];
        for (int i = 0; i < size; i++) {
            observed[i] = 0;
        }

        for (int i = 0; i < REPS; i++) {
            // The skip indexes observed directly, so it must fall in 0 to size-1.
            int skip = AbstractReservoirSample.skipR(random, n, N);
            observed[skip]++;
        }

        // assertFalse because chiSquareTest answers whether the observed counts differ
        // significantly from the expected ones.
        Assert.assertFalse("Chi-square test failed.", 
		TestUtils.chiSquareTest(getExpectedCounts(), observed,
			SIGNIFICANCE));
    }
    
    @Test
    public void skipX() throws IllegalArgumentException, MathException {
	long[] observed = new long[size];
        for (int i = 0; i < size; i++) {
            observed[i] = 0;
        }

        for (int i = 0; i < REPS; i++) {
            // Same counting as skipR; all three generators must match the one expected
            // distribution.
            int skip = AbstractReservoirSample.skipX(random, n, N);
            observed[skip]++;
        }

        Assert.assertFalse("Chi-square test failed.", 
		TestUtils.chiSquareTest(getExpectedCounts(), observed,
			SIGNIFICANCE));
    }
    
    @Test
    public void skipZ() throws IllegalArgumentException, MathException {
	long[] observed = new long[size];
        for (int i = 0; i < size; i++) {
            observed[i] = 0;
        }

        for (int i = 0; i < REPS; i++) {
            int skip = AbstractReservoirSample.skipZ(random, n, N);
            observed[skip]++;
        }

        Assert.assertFalse("Chi-square test failed.", 
		TestUtils.chiSquareTest(getExpectedCounts(), observed,
			SIGNIFICANCE));
    }
    
    /**
     * Just above t = 22n, where Algorithm Z takes over from X, the ratio (t+1)/(t-n+1) in Z's
     * acceptance test is about 1.05. Skips are counted in ten classes of equal expected mass.
     */
    @Test
    public void skipZJustAfterTheSwitchFromAlgorithmX() throws IllegalArgumentException, MathException {
        int n = 10, N = 222, classes = 10;
        int[] upper = new int[classes - 1]; // class c holds the skips below upper[c]
        double[] expected = new double[classes];
        // survival is the chance that the skip exceeds s, and before is the survival at the last
        // class boundary. A class closes at the first s where survival falls to 1 - (c+1)/10 or
        // below, so class masses are only close to 0.1 each. With n = 10 and N = 222, survival is
        // 0.955 after s = 0, 0.912 after s = 1 and 0.871 after s = 2, so upper[0] = 3 and class 0
        // (skips 0 to 2) expects about 0.1286 * REPS.
        double survival = 1, before = 1;
        for (int s = 0, c = 0; c < classes - 1; s++) {
            survival *= 1 - ((double) n) / (N + s); // chance of a skip above s
            if (survival <= 1 - (c + 1.0) / classes) {
                upper[c] = s + 1;
                expected[c++] = (before - survival) * REPS;
                before = survival;
            }
        }
        // The last class takes all remaining mass, including the unbounded tail of large skips.
        expected[classes - 1] = before * REPS;

        long[] observed = new long[classes];
        for (int i = 0; i < REPS; i++) {
            int skip = AbstractReservoirSample.skipZ(random, n, N);
            int c = 0;
            // Linear search for the first boundary above the skip; skips at or past upper[8] fall
            // into the last class.
            while (c < classes - 1 && skip >= upper[c])
                c++;
            observed[c]++;
        }

        Assert.assertFalse("Chi-square test failed.",
        	TestUtils.chiSquareTest(expected, observed, SIGNIFICANCE));
    }

    /**
     * Lets JUnit 3 style runners run these JUnit 4 tests.
     */
    public static junit.framework.Test suite() {
        return new JUnit4TestAdapter(AbstractReservoirSampleTest.class);
    }
    
}
