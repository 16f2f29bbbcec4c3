package sandbox;

import evaluation.MainOutput;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

/**
 * Runs the sandbox programs.
 */
public class SandboxDemosTest {

	@Test
	public void mergeProblemMainAgreesOnTheBestMerge() throws Throwable {
		String out = MainOutput.of(MergeProblem.class);
		// The brute force is best with 4 merges; the dynamic program and the enumeration find it.
		Assert.assertTrue(out, out.contains("Best choice for 4 merge(s): qs=44829278,"));
		Assert.assertTrue(out, out.contains("\nDP: n1: 706, qs: 44829278, borders: {2, 4, 6, 7}\n"
				+ "Exhaustive: n1: 706, qs: 44829278, borders: {2, 4, 6, 7}\n"));
		Assert.assertTrue(out, out.contains("GREEDY"));
	}

	@Test
	public void rsTestMainPrintsUniformPairs() throws Throwable {
		String[] lines = MainOutput.lines(RSTest.class);
		// A time, then the 10 pairs of 5 tuples, each about 10000 times.
		Assert.assertEquals(11, lines.length);
		for (int i = 1; i < lines.length; i++) {
			String count = lines[i].substring(lines[i].lastIndexOf(' ') + 1);
			Assert.assertEquals(lines[i], 10000, Integer.parseInt(count), 700);
		}
	}

	@Test
	public void testMainPrintsTheShareOfDrawsNear99000() throws Throwable {
		// The draws have mean about 99010 and standard deviation about 31, so almost all of them
		// (printed in percent) fall within 100 of 99000.
		double percent = Double.parseDouble(MainOutput.of(sandbox.Test.class).trim());
		Assert.assertEquals(99.8, percent, 0.15);
	}

	@Test
	public void thesisExamplesMainPrintsEachSample() throws Throwable {
		String out = MainOutput.of(ThesisExamples.class);
		// Each sample follows two empty lines and its name.
		List<String> sections = Arrays.asList(out.trim().split("\n\n\n"));
		Assert.assertEquals(5, sections.size());
		Assert.assertTrue(sections.get(0), sections.get(0).startsWith("SRS\n"));
		Assert.assertEquals(41, sections.get(0).split("\n").length);
		Assert.assertTrue(sections.get(1), sections.get(1).startsWith("WEIGHTED\n"));
		Assert.assertEquals(41, sections.get(1).split("\n").length);
		Assert.assertTrue(sections.get(2), sections.get(2).startsWith("STRATIFIED\n2x2: "));
		Assert.assertTrue(sections.get(3), sections.get(3).startsWith("CLUSTERED\n"));
		Assert.assertEquals(11, sections.get(3).split("\n").length);
		Assert.assertTrue(sections.get(4), sections.get(4).matches("SYSTEMATIC\nStarting from \\d+ every 10th column"));
	}

	@Test
	public void withReplacementAndDuplicatesEstimatesTheDrawDistribution() throws Exception {
		// The estimate its main prints (for 1000 of 10000 balls, in seconds), for 100 distinct of
		// 1000 balls: the sum of 1000 / (1000 - k) for k < 100 is 105.3 draws on average.
		Method probabilities = WithReplacementAndDuplicates.class.getDeclaredMethod("getProbabilities",
				int.class, int.class, int.class);
		probabilities.setAccessible(true);
		@SuppressWarnings("unchecked")
		Map<Integer, Double> p = (Map<Integer, Double>) probabilities.invoke(null, 100, 1000, 20000);
		double sum = 0;
		double mean = 0;
		for (Map.Entry<Integer, Double> e : p.entrySet()) {
			Assert.assertTrue(e.toString(), e.getKey() >= 100);
			sum += e.getValue();
			mean += e.getKey() * e.getValue();
		}
		Assert.assertEquals(1.0, sum, 1e-9);
		Assert.assertEquals(105.3, mean, 0.15);
	}
}
