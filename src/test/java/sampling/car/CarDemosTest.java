package sampling.car;

import data.type.TupleFactory;

import evaluation.MainOutput;

import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

/**
 * Runs the demonstrations of the CAR sample and of its reservoir with duplicates.
 */
public class CarDemosTest {

	@Test
	public void carSampleMainPrintsFiftyDrawsWithReplacement() throws Throwable {
		List<String> lines = Arrays.asList(MainOutput.lines(CARSample.class));
		Assert.assertEquals("size: 50", lines.get(lines.size() - 1));
		Assert.assertEquals(51, lines.size());
		for (String line : lines.subList(0, 50)) {
			int value = Integer.parseInt(line.trim());
			Assert.assertTrue(line, 0 <= value && value < 100);
		}
	}

	@Test
	public void reservoirWithDuplicatesMainPrintsTheReservoir() throws Throwable {
		// Removing 7 moves the last tuple 9 into its slot; 11 is appended and 100 replaces 6.
		Assert.assertEquals("0 1 2 3 4 5 100 9 8 11",
				MainOutput.of(ReservoirWithDuplicates.class).trim().replaceAll("\\s+", " "));
	}

	@Test
	public void sampleOfSizeOneTakesTheFirstTuple() {
		CARSample sample = new CARSample(1);
		sample.add(TupleFactory.getFixedSchemaTuple(7));
		Assert.assertEquals(1, sample.size());
		Assert.assertTrue(sample.contains(TupleFactory.getFixedSchemaTuple(7)));
	}
}
