/*
 * Checks with a chi-square test and JUnit asserts that a sample generator draws each subset of a
 * dataset as often as a size distribution predicts, spread evenly over all subsets of each size.
 * The core loop draws reps samples, asserts each has no duplicates, a size within the allowed
 * range and only dataset items, and counts each distinct set. expectedCounts builds one cell per
 * possible subset, observedCounts places the counted sets into those cells, and both tables are
 * flattened in the same order for Apache Commons Math's chiSquareTest. The remaining overloads set
 * the size range and distribution (fixed, binomial, hypergeometric) or derive the dataset and
 * generator from a Sample and Sequence.
 */
package math;

import data.structures.Sequence;
import data.type.Tuple;

import evaluation.generators.FromSequenceSampleGenerator;
import evaluation.generators.SampleGenerator;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import math.random.BinomialPDF;
import math.random.DiscretePDF;
import math.random.HypergeometriclPDF;
import math.random.UniformPDF;

import org.apache.commons.math.MathException;
import org.apache.commons.math.stat.inference.TestUtils;
import org.apache.commons.math.util.MathUtils;
import org.junit.Assert;

import sampling.Sample;

public class UniformityTest {

	public static final double SIGNIFICANCE = 0.01;

	public static void testUniformityFixed(final Set<Tuple> data,
			final SampleGenerator gen, int sampleSize, final int reps) {
		// Minimum and maximum size are both sampleSize, so every sample must have exactly that
		// size.
		UniformPDF pdf = new UniformPDF(sampleSize, sampleSize);
		testUniformity(data, gen, pdf, sampleSize, sampleSize, reps);
	}

	public static double testUniformityFixedP(final Set<Tuple> data,
			final SampleGenerator gen, int sampleSize, final int reps) {
		UniformPDF pdf = new UniformPDF(sampleSize, sampleSize);
		return testUniformityP(data, gen, pdf, sampleSize, sampleSize, reps);
	}

	public static void testUniformityFixed(
			final Sample sample , final Sequence seq, int sampleSize, final int reps) {
		UniformPDF pdf = new UniformPDF(sampleSize, sampleSize);
		testUniformity(sample, seq, pdf, sampleSize, sampleSize, reps);
	}

	public static void testUniformityBinomial(final Set<Tuple> data,
			final SampleGenerator gen, int N, double q, final int reps) {
		BinomialPDF pdf = new BinomialPDF(N, q);
		testUniformity(data, gen, pdf, 0, N, reps);
	}

	public static void testUniformityBinomial(final Sample sample , final Sequence seq, int N,
			double q, final int reps) {
		BinomialPDF pdf = new BinomialPDF(N, q);
		testUniformity(sample, seq, pdf, 0, N, reps);
	}

	public static void testUniformityHypergeometric(final Set<Tuple> data,
			final SampleGenerator gen, int N, int M, int n, int reps) {
		// Bounds on the count a hypergeometric draw can give; for N = 10, M = 4, n = 8 they are 2
		// and 4.
		int minSampleSize = Math.max(0, n - (N - M));
		int maxSampleSize = Math.min(M, n);
		HypergeometriclPDF pdf = new HypergeometriclPDF(N, M, n);
		testUniformity(data, gen, pdf, minSampleSize, maxSampleSize, reps);
	}

	public static void testUniformityHypergeometric(final Sample sample , final Sequence seq,
			int N, int M, int n, int reps) {
		int minSampleSize = Math.max(0, n - (N - M));
		int maxSampleSize = Math.min(M, n);
		HypergeometriclPDF pdf = new HypergeometriclPDF(N, M, n);
		testUniformity(sample, seq, pdf, minSampleSize, maxSampleSize, reps);
	}

	/**
	 * The size distribution is taken from the drawn samples themselves, so this tests only
	 * uniformity among subsets of the same size, not how sizes are spread.
	 */
	public static void testUniformity(final Set<Tuple> data,
			final SampleGenerator gen, int minSampleSize, int maxSampleSize,
			final int reps) {
		final int[] sizes = new int[maxSampleSize - minSampleSize + 1];
		Map<Set<Tuple>, Integer> counts = new HashMap<Set<Tuple>, Integer>();
		for (int i = 0; i < reps; i++) {
			Sample sample = gen.generate();
			Collection<Tuple> itemList = sample.getSample();
			// A set makes the same subset in any order one outcome; a smaller set than the list
			// means duplicates.
			Set<Tuple> itemSet = new HashSet<Tuple>(itemList);
			Assert.assertEquals("Sample contains duplicates", itemList.size(),
					itemSet.size());
			Assert.assertTrue("Sample too small", minSampleSize <= itemSet
					.size());
			Assert.assertTrue("Sample too large", itemSet.size() <= maxSampleSize);
			Assert.assertTrue("Sample contains invalid items", data
					.containsAll(itemSet));
			Integer count = counts.get(itemSet);
			if (count == null) {
				counts.put(itemSet, 1);
			} else {
				counts.put(itemSet, count + 1);
			}
			sizes[itemSet.size() - minSampleSize]++;
		}
		// Empirical frequency of each size over the reps samples, so expected totals per size
		// equal the observed ones.
		DiscretePDF pdf = new DiscretePDF() {
			@Override
			public double pdf(int k) {
				return ((double) sizes[k - minSampleSize]) / reps;
			}
		};
		double[][] expected = expectedCounts(data.size(), pdf, minSampleSize,
				maxSampleSize, reps);
		long[][] observed = observedCounts(expected, minSampleSize, counts);
		try {
			double[] e = flatten(expected);
			long[] o = flatten(observed);
			// This overload returns true when uniformity is rejected at SIGNIFICANCE, hence
			// assertFalse.
			Assert.assertFalse("Chi-square test failed.", TestUtils
					.chiSquareTest(e, o, SIGNIFICANCE));
		} catch (MathException e) {
			Assert.fail(e.getMessage());
		}
	}

	public static double testUniformityP(final Set<Tuple> data,
			final SampleGenerator gen, final DiscretePDF pdf, int minSampleSize,
			int maxSampleSize, final int reps) {
		double[][] expected = expectedCounts(data.size(), pdf, minSampleSize,
				maxSampleSize, reps);
		Map<Set<Tuple>, Integer> counts = new HashMap<Set<Tuple>, Integer>();
		for (int i = 0; i < reps; i++) {
			Sample sample = gen.generate();
			Collection<Tuple> itemList = sample.getSample();
			Set<Tuple> itemSet = new HashSet<Tuple>(itemList);
			Assert.assertEquals("Sample contains duplicates", itemList.size(),
					itemSet.size());
			Assert.assertTrue("Sample too small", minSampleSize <= itemSet
					.size());
			Assert.assertTrue("Sample too large", itemSet.size() <= maxSampleSize);
			Assert.assertTrue("Sample contains invalid items", data
					.containsAll(itemSet));
			Integer count = counts.get(itemSet);
			if (count == null) {
				counts.put(itemSet, 1);
			} else {
				counts.put(itemSet, count + 1);
			}
		}
		long[][] observed = observedCounts(expected, minSampleSize, counts);
		try {
			double[] e = flatten(expected);
			long[] o = flatten(observed);
			// Returns the p-value; every possible subset is a cell, and those never drawn count as
			// 0.
			return TestUtils
					.chiSquareTest(e, o);
		} catch (MathException e) {
			// Assert.fail throws, so -1 is never returned.
			Assert.fail(e.getMessage());
			return -1;
		}
	}

	public static void testUniformity(final Set<Tuple> data,
			final SampleGenerator gen, final DiscretePDF pdf, int minSampleSize,
			int maxSampleSize, final int reps) {
		double p = testUniformityP(data, gen, pdf, minSampleSize, maxSampleSize, reps);
		// Passes only when p exceeds SIGNIFICANCE (0.01).
		Assert.assertTrue("Chi-square test failed at " + SIGNIFICANCE * 100
				+ "% confidence level (p=" + p + ").", p > SIGNIFICANCE);

	}

	public static void testUniformity(final Sample sample , final Sequence seq,
			final DiscretePDF pdf, int minSampleSize, int maxSampleSize,
			final int reps) {
		// The dataset comes from the sequence, and the generator draws from it through the given
		// sample.
		Set<Tuple> data1 = seq.computeDataset();
		testUniformity(data1, new FromSequenceSampleGenerator(sample, seq), pdf,
				minSampleSize, maxSampleSize, reps);
	}

	private static double[][] expectedCounts(int dataSize, DiscretePDF pdf,
			int minSampleSize, int maxSampleSize, int reps) {
		Assert.assertTrue("Minimum sample size negative", 0 <= minSampleSize);
		Assert.assertTrue(
				"Maximum sample size smaller than the minimum one",
				minSampleSize <= maxSampleSize);
		Assert.assertTrue("Sample size larger than dataset",
				maxSampleSize <= dataSize);
		// One row per size and one cell per subset of that size, each expecting pdf(size) / C(N,
		// size) * reps; for N = 5, size 2, pdf 1 and 1000 reps, 10 cells expect 100 each. Rows
		// grow as C(N, size), and that count is cast from long to int.
		double[][] result = new double[maxSampleSize - minSampleSize + 1][];
		for (int i = minSampleSize; i <= maxSampleSize; i++) {
			int noSamples = (int) MathUtils.binomialCoefficient(dataSize, i);
			double prob = (pdf.pdf(i) / noSamples) * reps;
			result[i - minSampleSize] = new double[noSamples];
			for (int j = 0; j < noSamples; j++) {
				result[i - minSampleSize][j] = prob;
			}
		}
		return result;
	}

	private static long[][] observedCounts(double[][] expectedCounts,
			int minSampleSize, Map<Set<Tuple>, Integer> counts) {
		long[][] result = new long[expectedCounts.length][];
		for (int i = 0; i < result.length; i++) {
			result[i] = new long[expectedCounts[i].length];
		}
		// index[i] is the next free cell in row i; all cells in a row share one expected value, so
		// which set lands where does not matter. The duplicate, size and membership asserts keep
		// each row's distinct sets within C(N, size).
		int[] index = new int[expectedCounts.length];
		for (Map.Entry<Set<Tuple>, Integer> entry : counts.entrySet()) {
			int size = entry.getKey().size();
			int i = size - minSampleSize;
			int j = index[i];
			index[i]++;
			result[i][j] += entry.getValue();
		}
		return result;
	}

	/**
	 * Concatenates rows in order; both tables are flattened alike, so observed and expected cells
	 * stay aligned.
	 */
	private static long[] flatten(long[][] array) {
		int size = 0;
		for (int i = 0; i < array.length; i++) {
			size += array[i].length;
		}
		long[] result = new long[size];
		int index = 0;
		for (int i = 0; i < array.length; i++) {
			for (int j = 0; j < array[i].length; j++) {
				result[index] = array[i][j];
				index++;
			}
		}
		return result;
	}

	/**
	 * Same row-by-row flattening for expected counts, matching the long version cell for cell.
	 */
	private static double[] flatten(double[][] array) {
		int size = 0;
		for (int i = 0; i < array.length; i++) {
			size += array[i].length;
		}
		double[] result = new double[size];
		int index = 0;
		for (int i = 0; i < array.length; i++) {
			for (int j = 0; j < array[i].length; j++) {
				result[index] = array[i][j];
				index++;
			}
		}
		return result;
	}

}
