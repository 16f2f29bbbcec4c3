/*
 * Runs ChainSample's main, reads its lines of the form "[value]\tcount", and checks that the
 * window's ten values are drawn about equally often; a second test checks that a new sample holds
 * nothing.
 */
package sampling.window;

import evaluation.MainOutput;

import org.junit.Assert;
import org.junit.Test;

/**
 * Runs the demonstration of the chain sample: one tuple out of the last 10 of 100, drawn 100000
 * times.
 */
public class ChainSampleDemoTest {

	@Test
	public void mainDrawsEachTupleOfTheWindowAlike() throws Throwable {
		String out = MainOutput.of(ChainSample.class);
		int rows = 0;
		for (String line : out.split("\n")) {
			if (line.startsWith("[")) {
				int value = Integer.parseInt(line.substring(1, line.indexOf(']')));
				Assert.assertTrue(line, 90 <= value && value < 100);
				// 100000 draws over 10 tuples give 10000 each, with a binomial standard deviation
				// of about 95, so the tolerance of 600 is over six deviations.
				Assert.assertEquals(line, 10000, Integer.parseInt(line.substring(line.indexOf('\t') + 1)), 600);
				rows++;
			}
		}
		Assert.assertEquals(10, rows);
		Assert.assertTrue(out, out.contains("Average chain size: "));
	}

	@Test
	public void sampleBeforeAnyTupleIsEmpty() {
		Assert.assertTrue(new ChainSample(3, 10).getSample().isEmpty());
	}
}
