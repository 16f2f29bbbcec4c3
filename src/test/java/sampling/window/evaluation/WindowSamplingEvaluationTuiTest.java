/*
 * Runs the TUI's main and parses its table of k' against expected and observed counts. It checks
 * each count, then checks the printed expected value against the mean rebuilt from the expected
 * column.
 */
package sampling.window.evaluation;

import evaluation.MainOutput;

import org.junit.Assert;
import org.junit.Test;

/**
 * Runs WindowSamplingEvaluationTui from its main, which runs test 1: the distribution of k'
 * against its expected counts.
 */
public class WindowSamplingEvaluationTuiTest {

	@Test
	public void mainObservesTheExpectedDistribution() throws Throwable {
		String[] lines = MainOutput.lines(WindowSamplingEvaluationTui.class);
		Assert.assertEquals("# k'\texpected\tobserved\tavgest", lines[0]);
		double mean = 0;
		for (int i = 0; i <= 7; i++) {
			String[] cells = lines[i + 1].split("\t");
			Assert.assertEquals(Integer.toString(i), cells[0]);
			double expected = Double.parseDouble(cells[1]);
			int observed = Integer.parseInt(cells[2]);
			// The tolerance is five Poisson standard deviations, sqrt(expected), plus 5: 100
			// expected counts allow a gap of 55.
			Assert.assertEquals(lines[i + 1], expected, observed, 5 * Math.sqrt(expected) + 5);
			mean += i * expected / 1000000;
		}
		Assert.assertTrue(lines[10], lines[10].startsWith("Expected value: "));
		Assert.assertEquals(mean, Double.parseDouble(lines[10].substring("Expected value: ".length())), 1e-9);
	}
}
