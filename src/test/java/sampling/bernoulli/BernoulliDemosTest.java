package sampling.bernoulli;

import evaluation.MainOutput;

import java.util.HashSet;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;

/**
 * Runs the demonstrations of the Bernoulli samples, which sample the tuples 0..99 and print the
 * sample and its size.
 */
public class BernoulliDemosTest {

	@Test
	public void bernoulliSampleMainPrintsAboutHalf() throws Throwable {
		int size = printedSample(MainOutput.of(BernoulliSample.class));
		Assert.assertTrue("size " + size, 20 < size && size < 80);
	}

	@Test
	public void boundedBernoulliSampleMainStaysWithinItsBound() throws Throwable {
		int size = printedSample(MainOutput.of(BoundedBernoulliSample.class));
		Assert.assertTrue("size " + size, 0 < size && size <= 50);
	}

	/** Checks that the printed tuples are distinct values of 0..99, as many as the size line says. */
	static int printedSample(String out) {
		String[] lines = out.trim().split("\n");
		String last = lines[lines.length - 1];
		Assert.assertTrue(last, last.startsWith("size: "));
		Set<Integer> values = new HashSet<Integer>();
		for (int i = 0; i < lines.length - 1; i++) {
			int value = Integer.parseInt(lines[i].trim());
			Assert.assertTrue(lines[i], 0 <= value && value < 100);
			values.add(value);
		}
		Assert.assertEquals(lines.length - 1, values.size());
		Assert.assertEquals(last, values.size(), Integer.parseInt(last.substring(6)));
		return values.size();
	}
}
