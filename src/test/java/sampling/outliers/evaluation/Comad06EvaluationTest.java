/*
 * Runs Comad06Evaluation test 0, which writes two files of doubles into the working folder, and
 * then test 1. Each initial and greedy row of test 1 is checked against variances recomputed from
 * those files. Files already there under those names are moved into a per-test temporary folder
 * and restored afterwards. A second test calls the private aggregateSUM through the shared helper
 * of Vldb06EvaluationTest.
 */
package sampling.outliers.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import evaluation.MainOutput;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Comad06Evaluation's test 0 and then test 1, which reads the ./b.dat and ./r.dat that test 0
 * writes (files of the same names in the current folder are put aside and back).
 */
public class Comad06EvaluationTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static double[] read(File file) throws IOException {
		// Each double takes 8 bytes, read big-endian by DataInputStream, and a trailing partial
		// value is ignored.
		double[] result = new double[(int) (file.length() / 8)];
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		for (int i = 0; i < result.length; i++)
			result[i] = in.readDouble();
		in.close();
		return result;
	}

	/** Variance of the mean of a synopsis of n of the values, as the outlier index gives it. */
	private static double avgEstimateVariance(double[] values, int n) {
		double sum = 0, squares = 0;
		for (double v : values) {
			sum += v;
			squares += v * v;
		}
		double mean = sum / values.length;
		// Population variance E[x^2] - mean^2, divided by n and scaled by 1 - n/N. For example,
		// {1, 3, 3, 3, 10} with n = 3 gives (25.6 - 16) / 3 * 0.4 = 1.28.
		return (squares / values.length - mean * mean) / n * (1 - (double) n / values.length);
	}

	@Test
	public void test1ComparesTheTwoDatasetsThatTest0Wrote() throws Throwable {
		String[] names = {"b.dat", "r.dat"};
		for (String name : names)
			if (new File(name).exists())
				Files.move(new File(name).toPath(), new File(folder.getRoot(), name).toPath());
		String output;
		double[] b, r;
		try {
			MainOutput.of(Comad06Evaluation.class, "0");
			b = read(new File("b.dat"));
			r = read(new File("r.dat"));
			output = MainOutput.of(Comad06Evaluation.class, "1");
		} finally {
			for (String name : names) {
				new File(name).delete();
				File kept = new File(folder.getRoot(), name);
				if (kept.exists())
					Files.move(kept.toPath(), new File(name).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		assertEquals(100, b.length);
		assertEquals(100, r.length);

		List<String[]> greedy = new ArrayList<String[]>();
		List<String[]> initial = new ArrayList<String[]>();
		for (String line : output.split("\n")) {
			if (line.startsWith("g\t"))
				greedy.add(line.split("\t"));
			else if (line.startsWith("s\t"))
				initial.add(line.split("\t"));
		}
		// approach, targetSize, time, noOutliers, optMeasure, optEstVarCol1, optEstVarCol2
		assertEquals(49, greedy.size());
		assertEquals(49, initial.size());
		for (int i = 0; i < 49; i++) {
			// Rows are expected in order of targetSize, from 2 to 50.
			int targetSize = i + 2;
			String[] s = initial.get(i);
			String[] g = greedy.get(i);
			assertEquals(Integer.toString(targetSize), s[1]);
			// Without outliers, the columns are the right-skewed and the both-skewed dataset.
			assertEquals(avgEstimateVariance(r, targetSize), Double.parseDouble(s[5]), 1e-12);
			assertEquals(avgEstimateVariance(b, targetSize), Double.parseDouble(s[6]), 1e-12);
			// The greedy choice must keep fewer outliers than the synopsis size, and it must never
			// end with a larger measure than the initial one.
			assertTrue(Integer.parseInt(g[3]) < targetSize);
			assertTrue(Double.parseDouble(g[4]) <= Double.parseDouble(s[4]));
		}
	}

	private static String sums(double[] sample, double[] outliers) throws Exception {
		return Vldb06EvaluationTest.groupRows(new Comad06Evaluation(), "aggregateSUM", sample, outliers);
	}

	@Test
	public void groupSumsMergeSampleAndOutliers() throws Exception {
		// Each sample value is scaled by 10 and added to the outlier of the same group. For
		// example, sample {1, 1, 3, 2} with outlier {3, 100} gives group 3 the sum 100 + 2 * 10 =
		// 120, and the groups come out in ascending order.
		assertEquals("3.0:100.0", sums(new double[0], new double[] {3, 100}));
		assertEquals("1.0:10.0 2.0:10.0 5.0:100.0", sums(new double[] {1, 1, 2, 1}, new double[] {5, 100}));
		assertEquals("1.0:100.0 2.0:100.0 5.0:10.0", sums(new double[] {5, 1}, new double[] {1, 100, 2, 100}));
		assertEquals("1.0:10.0 3.0:120.0", sums(new double[] {1, 1, 3, 2}, new double[] {3, 100}));
		assertEquals("3.0:120.0 5.0:10.0", sums(new double[] {3, 2, 5, 1}, new double[] {3, 100}));
		assertEquals("3.0:120.0 4.0:10.0 5.0:10.0", sums(new double[] {3, 2, 4, 1, 5, 1}, new double[] {3, 100}));
	}
}
