package sampling.bernoulli.evaluation;

import evaluation.MainOutput;

import org.junit.Assert;
import org.junit.Test;

/**
 * Runs Pods07Evaluation from its main, which runs the variance check (test 2).
 */
public class Pods07EvaluationTest {

	@Test
	public void mainChecksTheVarianceOfTheEstimate() throws Throwable {
		String[] lines = MainOutput.of(Pods07Evaluation.class).split("\n");
		Assert.assertEquals("   Expected value: 10", lines[0]);
		Assert.assertEquals(10, obtained(lines[1]), 0.1);
		// (1 - q - (1 - q)^11) / q^2 for q = 0.5.
		Assert.assertEquals("Expected variance: 1.998046875", lines[3]);
		// The sample variance of 10000 estimates has a standard deviation of about 0.057.
		Assert.assertEquals(1.998, obtained(lines[4]), 0.25);
	}

	private static double obtained(String line) {
		Assert.assertTrue(line, line.trim().startsWith("obtained: "));
		return Double.parseDouble(line.trim().substring("obtained: ".length()));
	}
}
