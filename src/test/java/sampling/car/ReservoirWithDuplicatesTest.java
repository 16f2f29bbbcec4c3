package sampling.car;

import evaluation.MainOutput;

import org.junit.Assert;
import org.junit.Test;

/**
 * Runs the demonstration of ReservoirWithDuplicates: ten tuples, one removed, one added and one
 * set.
 */
public class ReservoirWithDuplicatesTest {

	@Test
	public void mainPrintsTheReservoir() throws Throwable {
		// Removing 7 moves the last tuple 9 into its slot; 11 is appended and 100 replaces 6.
		Assert.assertEquals("0 1 2 3 4 5 100 9 8 11",
				MainOutput.of(ReservoirWithDuplicates.class).trim().replaceAll("\\s+", " "));
	}
}
