package sampling.stratified;

import evaluation.MainOutput;

import data.functions.ColumnValueFunction;
import data.type.TupleFactory;

import java.util.List;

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

	@Test
	public void neymanAllocationOfLargeStrataStaysPositive() {
		// n * Nh exceeds the int range here (10,000 * 229,095), as in the DWH data set.
		Strata strata = new Strata();
		for (int h = 1; h <= 2; h++) {
			Stratum s = new SimpleStratum(new ColumnValueFunction(0));
			for (int i = 0; i < 229095; i++)
				s.add(TupleFactory.getFixedSchemaTuple((double) (h * (i % 100))));
			strata.add(s);
		}
		List<Integer> allocation = Allocations.allocateNeyman(strata, 10000);
		// standard deviations 1:2, so about a third and two thirds
		Assert.assertEquals(3333, allocation.get(0), 1);
		Assert.assertEquals(6667, allocation.get(1), 1);
	}
}
