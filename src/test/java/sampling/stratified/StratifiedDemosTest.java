package sampling.stratified;

import evaluation.MainOutput;

import org.junit.Assert;
import org.junit.Test;

import sampling.stratified.stratifiers.OptimalUnivariateStratifier;

/**
 * Runs the demonstrations of the allocations and of the optimal univariate stratifier.
 */
public class StratifiedDemosTest {

	@Test
	public void allocationsMainAllocatesEverySampleSize() throws Throwable {
		String out = MainOutput.of(Allocations.class);
		// Strata of 3, 4 and 5 tuples; each row is n, then the uniform, proportional and Neyman
		// allocations.
		Assert.assertTrue(out, out.startsWith("n\tUNIFORM \tPROPORTIONAL\tNEYMANN\n"));
		Assert.assertTrue(out, out.contains("\n4\t[2, 1, 1]\t[1, 1, 2]\t"));
		Assert.assertTrue(out, out.contains("\n10\t[3, 4, 3]\t[3, 3, 4]\t"));
		Assert.assertTrue(out, out.contains("\n12\t[3, 4, 5]\t[3, 4, 5]\t"));
		Assert.assertTrue(out, out.trim().endsWith("[3, 4, 5]"));
	}

	@Test
	public void optimalUnivariateStratifierMainSplitsTheGroups() throws Throwable {
		// The values 1..10, 21..25 and 56..60 split at indexes 10 and 15.
		Assert.assertEquals("[10, 15]", MainOutput.of(OptimalUnivariateStratifier.class).trim());
	}
}
