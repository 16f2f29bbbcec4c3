package sampling.bernoulli;

import evaluation.MainOutput;

import org.junit.Assert;
import org.junit.Test;

/**
 * Runs the simulation of AugmentedBernoulliSample, which inserts and deletes copies of one tuple,
 * and compares its tallies with the expected counts it prints beside them.
 */
public class AugmentedBernoulliSampleTest {

	@Test
	public void mainTalliesMatchExpectedCounts() throws Throwable {
		String out = MainOutput.of(AugmentedBernoulliSample.class);
		Assert.assertTrue(out, out.startsWith("SAMPLING"));
		Assert.assertTrue(out, out.contains("SUBSAMPLING"));
		int rows = 0;
		for (String line : out.split("\n")) {
			// Rows are "(X,Y): observed<TAB>expected" and, summed over Y, "X: observed<TAB>expected".
			String[] cells = line.split("\t");
			if (cells.length != 2) {
				continue;
			}
			double observed = Double.parseDouble(cells[0].substring(cells[0].indexOf(':') + 1));
			double expected = Double.parseDouble(cells[1]);
			Assert.assertEquals(line, expected, observed, 5 * Math.sqrt(expected) + 5);
			rows++;
		}
		Assert.assertEquals(27, rows);
	}
}
