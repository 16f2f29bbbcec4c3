package sampling.window.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import data.functions.ColumnValueFunction;
import data.type.DoubleValue;
import data.type.Tuple;
import data.type.TupleFactory;

import evaluation.MainOutput;

import math.random.MyRandom;

import org.junit.Test;

import sampling.window.BoundedPrioritySampleWOR;
import sampling.window.WindowSample;
import sampling.window.stratified.EquiWidthStratifiedWindowSample;

/**
 * Sigmod08Evaluation test 2 (synthetic data, no trace file), and the windows of SingleRun, the
 * run that tests 0, 1, 3 and 4 repeat over a trace.
 */
public class Sigmod08EvaluationTest {

	private static double header(String output, String name) {
		for (String line : output.split("\n"))
			if (line.startsWith("# " + name))
				return Double.parseDouble(line.substring(line.indexOf(':') + 1).trim().split(" ")[0]);
		throw new AssertionError(name);
	}

	@Test
	public void test2KeepsTheBoundedSampleInItsSpace() throws Throwable {
		String output = MainOutput.of(Sigmod08Evaluation.class, "2");
		int maxN = (int) header(output, "N MAX");
		// the spike adds 30,000 arrivals an hour at hour 48, spread over about one window
		assertEquals(30000, maxN, 3000);
		// 32768 bytes / (40 + 2 * 4 + 8)
		assertEquals(585, (int) header(output, "k BPSWOR"));
		int kPsWor = (int) header(output, "k PSWOR");
		assertEquals(113, kPsWor, 3);

		int rows = 0;
		for (String line : output.split("\n")) {
			if (line.startsWith("#"))
				continue;
			String[] f = line.split("\t");
			int count = Integer.parseInt(f[2]), size = Integer.parseInt(f[3]);
			int space = Integer.parseInt(f[4]);
			if (f[0].equals("BPSWOR")) {
				assertTrue(line, size <= 585 && space <= 32768 && size > 0);
			} else if (f[0].equals("PSWOR")) {
				// the window holds more than k items at every point
				assertEquals(line, kPsWor, size);
			} else {
				assertEquals("BERNOULLI", f[0]);
				assertEquals(40 * size, space);
				if (count == maxN)
					assertEquals(819, size, 120);
			}
			rows++;
		}
		// three rows every 48/1024 hours from hour 24 to 60
		assertEquals(3 * 768, rows, 3);
	}

	@Test
	public void singleRunReportsEachWindowAndThePreviousOne() {
		// eight items an hour (0.125 h apart, exact in binary), valued by their number
		Tuple[] population = new Tuple[40];
		for (int i = 0; i < population.length; i++)
			population[i] = TupleFactory.getFixedSchemaTuple(new DoubleValue(i * 0.125), new DoubleValue((double) i));
		ColumnValueFunction timestamp = new ColumnValueFunction(0);
		// both samples have room for a whole window, so their estimates are exact
		WindowSample[] samples = {
			new BoundedPrioritySampleWOR(100, timestamp, 1.0, new MyRandom(1)),
			new EquiWidthStratifiedWindowSample(4, 100, timestamp, 1.0, new MyRandom(2))
		};
		String result = new SingleRun(population, timestamp, new ColumnValueFunction(1), samples,
				new String[] { "BPSWOR\t", "EQUIWIDTH\t" }, 1.0).call();

		String[] lines = result.split("\n");
		// reports at hours 2, 3, 4 and 5 (the last items arrive at 4.875)
		assertEquals(8, lines.length);
		for (int j = 0; j < lines.length; j++) {
			String[] f = lines[j].split("\t");
			double now = 2 + j / 2;
			assertEquals(now, Double.parseDouble(f[2]), 0);
			// items up to now (at most 40), the window (now - 1, now] and the one before it
			int processed = Math.min(40, (int) (now * 8) + 1);
			assertEquals(processed, Integer.parseInt(f[3]));
			int count = now < 5 ? 8 : 7;
			assertEquals(8, Integer.parseInt(f[6]));
			assertEquals(count, Integer.parseInt(f[7]));
			assertEquals(count, Double.parseDouble(f[8]), 1e-9);
			// the items of the window are numbered processed - count to processed - 1
			double avg = processed - (count + 1) / 2.0;
			assertEquals(avg, Double.parseDouble(f[9]), 1e-9);
			assertEquals(avg, Double.parseDouble(f[10]), 1e-9);
			assertEquals(j % 2 == 0 ? 12 : 15, f.length);
		}
	}
}
