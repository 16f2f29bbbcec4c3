package archive.sampling;

import archive.sampling.bernoulli.PetersBoundedBernoulliSample;
import archive.sampling.window.TargetWindowSample;

import evaluation.MainOutput;

import org.junit.Assert;
import org.junit.Test;

/**
 * Runs the demonstrations of the archived samplers.
 */
public class ArchiveDemosTest {

	@Test
	public void petersBoundedBernoulliSampleMainStaysWithinItsBound() throws Throwable {
		String[] lines = MainOutput.lines(PetersBoundedBernoulliSample.class);
		int size = Integer.parseInt(lines[lines.length - 1].substring("size: ".length()));
		Assert.assertEquals(lines.length - 1, size);
		Assert.assertTrue("size " + size, 0 < size && size <= 50);
	}

	@Test
	public void targetWindowSampleMainPrintsEveryLabelOrder() throws Throwable {
		String[] lines = MainOutput.lines(TargetWindowSample.class);
		Assert.assertEquals(24, lines.length);
		// With k = 2 and width 3 at time 4, tuple 1 has expired; it still takes one of the two
		// slots when its label is among the two lowest.
		Assert.assertEquals("[1234]: [1.0@0.0, 2.0@0.1, 3.0@0.2, 4.0@0.3] --> [2]", lines[0]);
		Assert.assertEquals("[2314]: [1.0@0.2, 2.0@0.0, 3.0@0.1, 4.0@0.3] --> [2, 3]", lines[8]);
		Assert.assertEquals("[4321]: [1.0@0.3, 2.0@0.2, 3.0@0.1, 4.0@0.0] --> [3, 4]", lines[23]);
	}
}
