package sampling.reservoir;

import data.type.Tuple;
import data.type.TupleFactory;

import evaluation.MainOutput;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;

/**
 * Runs the demonstrations of the reservoir and of the reservoir samples.
 */
public class ReservoirDemosTest {

	@Test
	public void reservoirMainPrintsTheReservoir() throws Throwable {
		// Removing 7 moves the last tuple 9 into its slot; 11 is appended and 100 replaces 6.
		Assert.assertEquals("0 1 2 3 4 5 100 9 8 11",
				MainOutput.of(Reservoir.class).trim().replaceAll("\\s+", " "));
	}

	@Test
	public void toArrayOfAPartlyFilledReservoirHoldsOnlyItsTuples() {
		Reservoir r = new Reservoir(10);
		for (int i = 0; i < 3; i++) {
			r.add(TupleFactory.getFixedSchemaTuple(i));
		}
		Tuple[] a = r.toArray(new Tuple[0]);
		Assert.assertEquals(3, a.length);
		a[0] = null;
		Assert.assertEquals(TupleFactory.getFixedSchemaTuple(0), r.get(0));
	}

	@Test
	public void reservoirSampleMainPrintsTheSampleAfterEachInsert() throws Throwable {
		String[] blocks = MainOutput.of(ReservoirSample.class).split("--\n");
		Assert.assertEquals(100, blocks.length);
		for (int i = 1; i <= 100; i++) {
			Set<Integer> values = new HashSet<Integer>();
			for (String line : blocks[i - 1].trim().split("\n")) {
				int value = Integer.parseInt(line.trim());
				Assert.assertTrue(line, 1 <= value && value <= i);
				values.add(value);
			}
			Assert.assertEquals(Math.min(i, 5), values.size());
		}
	}

	@Test
	public void randomPairingSampleMainPrintsUniformFrequencies() throws Throwable {
		String[] parts = MainOutput.of(RandomPairingSample.class).split("MERGING TEST");
		// B, E, F and G remain: each of the 4 triples and 6 pairs about 10000 times.
		Map<String, Integer> uniformity = counts(parts[0]);
		Assert.assertEquals(10, uniformity.size());
		for (Map.Entry<String, Integer> e : uniformity.entrySet()) {
			Assert.assertEquals(e.getKey(), 10000, e.getValue(), 700);
		}
		// A and B merged with E and G: the empty sample, 4 singletons and 6 pairs.
		Map<String, Integer> merging = counts(parts[1]);
		Assert.assertEquals(11, merging.size());
		for (Map.Entry<String, Integer> e : merging.entrySet()) {
			Assert.assertEquals(e.getKey(), e.getKey().length() == 1 ? 13333 : 6667, e.getValue(), 700);
		}
	}

	@Test
	public void strawManReservoirSampleMainEndsEmpty() throws Throwable {
		// The generator is seeded alike in every run, and its operations delete all tuples.
		Assert.assertEquals("[] -> 10000", MainOutput.of(StrawManReservoirSample.class).trim());
	}

	/** Reads rows "content<TAB>size<TAB>count". */
	private static Map<String, Integer> counts(String out) {
		Map<String, Integer> result = new HashMap<String, Integer>();
		for (String line : out.split("\n")) {
			String[] cells = line.split("\t");
			if (cells.length == 3) {
				Assert.assertEquals(line, cells[0].length(), Integer.parseInt(cells[1]));
				result.put(cells[0], Integer.parseInt(cells[2]));
			}
		}
		return result;
	}
}
