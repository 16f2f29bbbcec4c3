/*
 * Runs each hash demo's main through MainOutput and checks its output: the speed demos must print
 * a single rate line, the distribution demos "value -> count" tallies that counts() reads into a
 * map, and the counters an estimate near 10000; the last test rebuilds a Rabin fingerprint by
 * hand.
 */
package math.hash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import evaluation.MainOutput;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;

/**
 * The mains of the hash demos in math.hash, each asserting on what it prints.
 */
public class HashDemosTest {

	/** Reads the "value -> count" lines. */
	private static Map<Integer, Integer> counts(String[] lines) {
		Map<Integer, Integer> result = new HashMap<>();
		for (String line : lines) {
			// Only lines of exactly the form "digits -> digits" are parsed, so headers such as
			// GeometricHash's first line are skipped; a value repeated on two lines keeps the
			// later count.
			if (line.matches("[0-9]+ -> [0-9]+")) {
				String[] parts = line.split(" -> ");
				result.put(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
			}
		}
		return result;
	}

	@Test
	public void speedDemosPrintTheirRate() throws Throwable {
		Class<?>[] mains = { IntMessageDigestHash.class, IntModHash.class, IntMultHash.class,
				IntRngHash.class, IntXorHash.class, RabinHash.class };
		for (Class<?> main : mains) {
			String[] lines = MainOutput.lines(main);
			assertEquals(1, lines.length);
			// The pattern rejects a rate of 0 or one with a leading zero, so each demo must reach
			// at least one hash per second.
			assertTrue(lines[0], lines[0].matches("hashs per second: [1-9][0-9]*"));
		}
	}

	@Test
	public void dieHashHalvesTheCountAtEachLevel() throws Throwable {
		// two 4-bit functions, one million keys: level 0 takes half of them, 8 (all zero) 1/256
		Map<Integer, Integer> counts = counts(MainOutput.lines(DieHash.class));
		assertEquals(new TreeSet<>(counts.keySet()).toString(), "[0, 1, 2, 3, 4, 5, 6, 7, 8]");
		assertEquals(500000, counts.get(0), 5000);
		assertEquals(250000, counts.get(1), 4000);
		// 3906 is 1000000/256 rounded down.
		assertEquals(3906, counts.get(8), 400);
	}

	@Test
	public void geometricHashIsGeometric() throws Throwable {
		String[] lines = MainOutput.lines(GeometricHash.class);
		assertEquals("Range: 0...32, alpha: 0.5, distinct values: 10000000", lines[0]);
		Map<Integer, Integer> counts = counts(lines);
		assertEquals(5000000, counts.get(0), 10000);
		assertEquals(2500000, counts.get(1), 8000);
		assertEquals(1250000, counts.get(2), 6000);
	}

	@Test
	public void minWiseHashPermutesItsRange() throws Throwable {
		TreeSet<String> values = new TreeSet<>();
		for (String line : MainOutput.lines(IntMinWiseHash.class))
			values.add(line.trim());
		assertEquals("[0, 1, 2, 3, 4, 5, 6, 7]", values.toString());
	}

	@Test
	public void probabilisticCountersEstimateTenThousand() throws Throwable {
		String[] lines = MainOutput.lines(ProbabilisticCounter.class);
		assertEquals("probabilistic count of 10000 distinct values, 1000 runs (estimator -> occurences)", lines[0]);
		int runs = 0, mostFrequent = 0, mode = 0;
		// The mode is the estimator with the most runs; only a strictly larger count replaces it,
		// so on a tie the first one met in HashMap order wins.
		for (Map.Entry<Integer, Integer> e : counts(lines).entrySet()) {
			runs += e.getValue();
			if (e.getValue() > mostFrequent) {
				mostFrequent = e.getValue();
				mode = e.getKey();
			}
		}
		assertEquals(1000, runs);
		assertTrue("mode " + mode, mode > 5000 && mode < 20000);

		// 128 bitmaps: a standard error of about 7%
		int estimate = Integer.parseInt(MainOutput.lines(ProbabilisticCounterWithStochAverag.class)[0]);
		assertEquals(10000, estimate, 3000);
	}

	@Test
	public void rabinHashIsTheFingerprintModuloItsPolynomial() {
		// a * x^64 + b reduced modulo x^64 + POLY: a times x, 64 times, then b added
		long poly = 0x0060034000F0D50AL, a = 0x123456789ABCDEF0L, b = 42;
		long w = a;
		for (int i = 0; i < 64; i++)
			w = (w << 1) ^ (w < 0 ? poly : 0);
		assertEquals(w ^ b, RabinHash.getInstance().hash(new long[] { a, b }));
	}
}
