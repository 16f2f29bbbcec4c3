package sampling.reservoir.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import evaluation.MainOutput;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.Test;

/**
 * Sigmod06Evaluation's test 9 to its end, and the first result row of test 6.
 */
public class Sigmod06EvaluationTest {

	/** Thrown out of System.out once the first result row is printed, to end a long test. */
	private static class FirstRow extends RuntimeException {
		final String row;

		FirstRow(String row) {
			this.row = row;
		}
	}

	@Test
	public void test9GrowsTheBernoulliSampleToTwiceItsSizeAfterAbout35000Operations() throws Throwable {
		String[] lines = MainOutput.of(Sigmod06Evaluation.class, "9").split("\n");
		assertEquals(10, lines.length);
		String[] last = lines[9].split(" ");
		// The population grows by 0.4 tuples a step, so a sample of rate 0.1 reaches 2000 after
		// 25000 steps beyond the 10000 preloaded ones; one run scatters by about 1000 steps.
		assertEquals(35000, Double.parseDouble(last[2]), 3000);
	}

	@Test
	public void test6TopsUpTheDrawnTuplesWithBernoulliAdditions() {
		PrintStream out = System.out;
		final StringBuilder line = new StringBuilder();
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				if (b != '\n') {
					line.append((char) b);
				} else if (line.length() > 0 && line.charAt(0) == '#') {
					line.setLength(0);
				} else {
					throw new FirstRow(line.toString());
				}
			}
		}, true));
		String row = null;
		try {
			new Sigmod06Evaluation().runTest(6);
		} catch (FirstRow e) {
			row = e.row;
		} finally {
			System.setOut(out);
		}
		// POPSIZE q AC C REALCOST NOPOP NOADD QCHOICE
		String[] fields = row.split("\t");
		assertEquals(8, fields.length);
		assertEquals("200000", fields[0]);
		double q = Double.parseDouble(fields[1]);
		long noPop = Long.parseLong(fields[5]);
		long noAdd = Long.parseLong(fields[6]);
		assertEquals(10 * noPop + noAdd, Double.parseDouble(fields[4]), 0);
		// About 200000 q tuples are drawn; the sample is then topped up to M' = 200000 by
		// additions kept with probability q, which take (200000 - 200000 q) / q of them.
		assertTrue(q > 0 && q < 1);
		assertEquals((200000 - 200000 * q) / q, noAdd, 10000);
	}

	@Test
	public void test8AveragesSizeAndMissOverTheSameBatches() throws Exception {
		// The population stays near 10^7, so each batch's size and miss add up to targetSize 100000.
		List<String> lines = MainOutput.linesUpTo("RS\t2\t", Sigmod06Evaluation.class, "8");
		String[] cells = lines.get(lines.size() - 1).split("\t");
		assertEquals(100000, Double.parseDouble(cells[5]) + Double.parseDouble(cells[6]), 1e-6);
	}
}
