/*
 * Checks three runs of PhdThesisEvaluation on a word corpus, and first generates the corpus when
 * its file is absent. Test 0 reaches the private test0generic by reflection. Tests 1 and 2 take
 * the distinct count D from main's header and check each tab-separated row against it.
 */
package sampling.distinct.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import data.structures.Operation;
import data.structures.Sequence;

import evaluation.MainOutput;
import evaluation.generators.IntHashFunctionGenerator;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Random;

import math.hash.IntCipherHash;
import math.hash.IntHashFunction;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PhdThesisEvaluation: test 0's uniformity test of min-hash sampling on a small sequence, and
 * tests 1 and 2 on the stand-in pgwht04 text (written by stubs/make-text.py when missing).
 */
public class PhdThesisEvaluationTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void makeText() throws Exception {
		if (!new File("/home/user/projects/testdata/pgwht04/pgwht04.txt.gz").exists()) {
			Process p = new ProcessBuilder("python3", "stubs/make-text.py", folder.getRoot().getPath())
					.inheritIO().start();
			assertEquals(0, p.waitFor());
		}
	}

	private static String[] output(String test) throws Throwable {
		return MainOutput.lines(PhdThesisEvaluation.class, test);
	}

	@Test
	public void test0FindsAesMinHashSamplingUniform() throws Exception {
		// test0generic is private, so it is looked up by its exact parameter types and opened
		// before invoke.
		Method test0generic = PhdThesisEvaluation.class.getDeclaredMethod("test0generic",
				Sequence.class, int.class, IntHashFunctionGenerator.class);
		test0generic.setAccessible(true);
		final Random random = new Random();
		IntHashFunctionGenerator aes = new IntHashFunctionGenerator() {
			@Override
			public IntHashFunction generate() {
				return new IntCipherHash(random);
			}
		};
		double p = (Double) test0generic.invoke(new PhdThesisEvaluation(),
				new Sequence(Operation.Type.INSERT, 0, 9), 2, aes);
		// The result is treated as a p-value: only a value at or below 0.0001 fails, and the
		// failure message shows p.
		assertTrue("p = " + p, p > 0.0001);
	}

	/** Number of distinct words read, from the "# Read n words, D distinct." line. */
	private static int distinctWords(String[] lines) {
		// Only the first "# Read " line counts: for "# Read 5000 words, 1234 distinct." the regex
		// keeps the digits after "words, " and returns 1234.
		for (String line : lines)
			if (line.startsWith("# Read "))
				return Integer.parseInt(line.replaceAll(".* words, ([0-9]+) distinct.*", "$1"));
		throw new AssertionError("no words read");
	}

	@Test
	public void test1EstimatesTheDistinctWords() throws Throwable {
		String[] lines = output("1");
		int D = distinctWords(lines);
		assertTrue(D > 1024);
		int rows = 0;
		for (String line : lines) {
			if (line.startsWith("#"))
				continue;
			// DATASET M D Dhat
			String[] f = line.split("\t");
			int M = Integer.parseInt(f[1]);
			double Dhat = Double.parseDouble(f[3]);
			if (!f[0].equals("RANDOM"))
				assertEquals(line, D, Integer.parseInt(f[2]));
			// With more slots than distinct words the estimate must be exact. For M from 128 up to
			// D it may miss by half of D, and a smaller M is not checked.
			if (M > D)
				assertEquals(line, Integer.parseInt(f[2]), Dhat, 0.0);
			else if (M >= 128)
				assertEquals(line, Integer.parseInt(f[2]), Dhat, 0.5 * D);
			rows++;
		}
		assertEquals(100 * 4 * 3, rows);
	}

	@Test
	public void test2EstimatesWhatRemainsAfterRemovals() throws Throwable {
		String[] lines = output("2");
		int D = distinctWords(lines);
		int rows = 0;
		for (String line : lines) {
			if (line.startsWith("#"))
				continue;
			// DATASET SEL M D Dp Dhat
			String[] f = line.split("\t");
			double sel = Double.parseDouble(f[1]);
			int Dp = Integer.parseInt(f[4]);
			double Dhat = Double.parseDouble(f[5]);
			// Dp must be the truncated share of D: sel 0.1 with D 1234 gives (int) 123.4 = 123.
			assertEquals(line, (int) (sel * Integer.parseInt(f[3])), Dp);
			// Only selectivities 1.0 and 0.1 get a tolerance, 20 and 50 percent of Dp. Any other
			// sel is checked only through Dp.
			if (sel == 1.0)
				assertEquals(line, Dp, Dhat, 0.2 * Dp);
			else if (sel == 0.1)
				assertEquals(line, Dp, Dhat, 0.5 * Dp);
			rows++;
		}
		assertTrue(D > 1024);
		assertEquals(100 * 4 * 3, rows);
	}
}
