package sampling.distinct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import evaluation.MainOutput;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

/**
 * The mains of AkmvSynopsis, DistinctItemBernoulliSample and DistinctSample.
 */
public class DistinctSamplesTest {

	private static String[] output(Class<?> program) throws Throwable {
		// not trimmed: an empty sample prints as a blank first line
		return MainOutput.of(program).split("\n");
	}

	/**
	 * k = 2 over add 1, add 2, remove 1, add 3, remove 2: item 3 stays unless it hashes highest
	 * (1/3 of the runs), and the estimate of the one distinct value is unbiased.
	 */
	@Test
	public void akmvSynopsisKeepsItemThreeInTwoThirdsOfTheRuns() throws Throwable {
		String[] lines = output(AkmvSynopsis.class);
		assertEquals(3, lines.length);
		int empty = -1, three = -1;
		for (int i = 0; i < 2; i++) {
			if (lines[i].startsWith("[]: "))
				empty = Integer.parseInt(lines[i].substring(4));
			else if (lines[i].startsWith("[3]: "))
				three = Integer.parseInt(lines[i].substring(5));
		}
		assertEquals(10000, empty + three);
		assertEquals(3333, empty, 250);
		assertTrue(lines[2], lines[2].startsWith("Avg. DV estimate: "));
		assertEquals(1.0, Double.parseDouble(lines[2].substring(18)), 0.25);
	}

	/** Reads the "item: count" lines of one printed sample, up to the blank line. */
	private static Map<Integer, Integer> sample(String[] lines, int[] from) {
		Map<Integer, Integer> items = new HashMap<>();
		while (!lines[from[0]].isEmpty()) {
			String[] parts = lines[from[0]++].split(": ");
			items.put(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
		}
		from[0]++;
		return items;
	}

	private static double estimate(String[] lines, int[] from) {
		String line = lines[from[0]];
		from[0] += 2;
		assertTrue(line, line.startsWith("Estimated number of distinct items: "));
		return Double.parseDouble(line.substring(36));
	}

	@Test
	public void distinctItemBernoulliSampleRemovesAndSubsamples() throws Throwable {
		String[] lines = output(DistinctItemBernoulliSample.class);
		int[] at = { 0 };
		Map<Integer, Integer> first = sample(lines, at);
		assertEquals(first.size() / 0.4, estimate(lines, at), 1e-9);
		Map<Integer, Integer> second = sample(lines, at);
		assertEquals(second.size() / 0.4, estimate(lines, at), 1e-9);
		Map<Integer, Integer> third = sample(lines, at);
		assertEquals(third.size() / 0.2, Double.parseDouble(lines[at[0]].substring(36)), 1e-9);

		// item i was added i times
		for (Map.Entry<Integer, Integer> e : first.entrySet())
			assertEquals(e.getKey(), e.getValue());
		// one copy each of 1 and 2 is removed: 1 leaves the sample, 2 stays with one copy
		Map<Integer, Integer> expected = new HashMap<>(first);
		expected.remove(1);
		expected.computeIfPresent(2, (item, count) -> count - 1);
		assertEquals(expected, second);
		assertTrue(second.entrySet().containsAll(third.entrySet()));
	}

	@Test
	public void distinctSampleHoldsOneTupleOfEachSampledValue() throws Throwable {
		String[] lines = output(DistinctSample.class);
		assertTrue(lines.length + " values", lines.length >= 1 && lines.length <= 32);
		Set<String> values = new HashSet<>();
		for (String line : lines) {
			// "j: (j|i); " with M = 1 tuple per value
			String[] parts = line.trim().split(": ");
			assertTrue(line, parts[1].matches("\\(" + parts[0] + "\\|[0-9]\\);"));
			assertTrue(line, values.add(parts[0]));
		}
	}
}
