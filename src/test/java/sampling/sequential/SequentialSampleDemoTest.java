package sampling.sequential;

import evaluation.MainOutput;

import org.junit.Assert;
import org.junit.Test;

/**
 * Runs the timing demonstration of the sequential sample, which prints only the time taken.
 */
public class SequentialSampleDemoTest {

	@Test
	public void mainPrintsItsTime() throws Throwable {
		String out = MainOutput.of(SequentialSample.class).trim();
		Assert.assertTrue(out, out.matches("\\d+\\.\\d+s"));
	}
}
