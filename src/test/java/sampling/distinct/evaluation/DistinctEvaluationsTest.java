package sampling.distinct.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import evaluation.MainOutput;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.Test;

/**
 * The mains of DistinctEvaluation, DistinctSamplingEvaluation, InverseSamplingEvaluation and
 * Sigmod07Evaluation.
 */
public class DistinctEvaluationsTest {

	@Test
	public void distinctEvaluationComparesTheSampleSizes() throws Throwable {
		String[] lines = MainOutput.lines(DistinctEvaluation.class);
		assertEquals("# Test 2: DistinctEvalution.compareSize()", lines[0]);
		int rows = 0;
		for (String line : lines) {
			if (line.startsWith("#"))
				continue;
			// D DIR DISTINCT: both samples hold at most M = 2000 values, the synopsis exactly
			// min(D, M)
			String[] f = line.split("\t");
			int D = Integer.parseInt(f[0]);
			assertEquals(line, Math.min(D, 2000), Integer.parseInt(f[1]));
			assertTrue(line, Integer.parseInt(f[2]) <= Math.min(D, 2000));
			rows++;
		}
		String[] last = lines[lines.length - 1].split("\t");
		assertEquals("1000000", last[0]);
		// the distinct sample holds between M/2 and M values after each level change
		assertTrue(last[2], Integer.parseInt(last[2]) > 800);
		assertTrue(rows > 101);
	}

	/** Checks the FAILURES and Item lines: all 8191^2 hash functions counted, symmetric in j. */
	private static void checkCounts(String[] lines) {
		assertEquals(6, lines.length);
		long total = Long.parseLong(lines[0].replace("FAILURES: ", ""));
		long[] items = new long[5];
		for (int n = 0; n < 5; n++) {
			items[n] = Long.parseLong(lines[n + 1].replace("  Item " + (n + 1) + ": ", ""));
			total += items[n];
		}
		assertEquals(8191L * 8191L, total);
		// a and -a give mirrored hash values
		assertEquals(items[0], items[4]);
		assertEquals(items[1], items[3]);
	}

	@Test
	public void samplingEvaluationsCountEveryHashFunction() throws Throwable {
		String[] lines = MainOutput.lines(DistinctSamplingEvaluation.class);
		checkCounts(lines);
		assertEquals("FAILURES: 17238455", lines[0]);
		lines = MainOutput.lines(InverseSamplingEvaluation.class);
		checkCounts(lines);
		assertEquals("FAILURES: 4520971", lines[0]);
	}

	@Test
	public void sigmod07EvaluationPrintsTheKthSmallestValues() throws Exception {
		// its main draws a million values a thousand times: the first round is read, then it is
		// stopped
		Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), Sigmod07Evaluation.class.getName())
				.redirectErrorStream(true).start();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
			assertEquals("# D\ti\tk\tUk", in.readLine());
			double previous = 0;
			for (int k = 8; k <= 8192; k *= 2) {
				String[] f = in.readLine().split("\t");
				assertEquals("100000", f[0]);
				assertEquals("0", f[1]);
				assertEquals("" + k, f[2]);
				double uk = Double.parseDouble(f[3]);
				assertTrue(uk > previous);
				// the k-th smallest of 100000 uniform values: mean k/100000, sd about sqrt(k)/100000
				assertEquals(f[3], k / 100000.0, uk, 6 * Math.sqrt(k) / 100000.0);
				previous = uk;
			}
		} finally {
			p.destroy();
		}
	}
}
