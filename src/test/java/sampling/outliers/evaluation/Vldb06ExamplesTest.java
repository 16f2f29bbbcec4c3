package sampling.outliers.evaluation;

import evaluation.MainOutput;

import org.junit.Assert;
import org.junit.Test;

/**
 * Runs the examples for the outlier selection goals.
 */
public class Vldb06ExamplesTest {

	@Test
	public void mainPrintsTheCounterexamples() throws Throwable {
		String out = MainOutput.of(Vldb06Examples.class);
		// d1 = {51, 53, 150, 70, 0} has variance 2362.96, so the sum over both attributes is twice
		// that; removing the two swapped values leaves {51, 53, 0} twice.
		Assert.assertTrue(out, out.startsWith("MINSUMVAR counterexample\nO0 = {} --> 4725.92\n"
				+ "O1 = {(0.0,0.0)} --> 3283.0\nO2 = {(150.0,70.0), (70.0,150.0)} --> 1203.111111111111\n"));
		Assert.assertTrue(out, out.contains("MINMAXRELVAR counterexample\nO0 = {} --> 1.0\n"));
		Assert.assertTrue(out, out.contains("O1 = {(5.0,10.0)} --> 4.0\nO2 = {(5.0,5.0), (5.0,10.0)} --> 4.6875\n"));
		// {1, 3, 3, 3, 10} has variance 9.6: 9.6 * (1 - 3/5) / 3 = 1.28 before any outlier is taken.
		Assert.assertTrue(out, out.contains("---\n\t1.1313708498984762\n10\t"));
	}
}
