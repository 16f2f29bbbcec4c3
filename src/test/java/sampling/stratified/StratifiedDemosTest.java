package sampling.stratified;

import evaluation.MainOutput;

import data.functions.ColumnValueFunction;
import data.type.TupleFactory;

import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

import sampling.stratified.stratifiers.CumSqrtFUnivariateStratifier;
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

	private static Strata strata(int... sizes) {
		Strata strata = new Strata();
		for (int size : sizes) {
			Stratum s = new SimpleStratum(new ColumnValueFunction(0));
			for (int i = 0; i < size; i++)
				s.add(TupleFactory.getFixedSchemaTuple((double) i));
			strata.add(s);
		}
		return strata;
	}

	@Test
	public void proportionalAllocationOfOneOneFourToThree() {
		// shares 0.5, 0.5 and 2 round up to 1, 1 and 2
		Assert.assertEquals("[1, 1, 1]", Allocations.allocateProportional(strata(1, 1, 4), 3).toString());
	}

	@Test
	public void neymanAllocationSumsToN() {
		// shares of 5/3 each round up to 2
		List<Integer> allocation = Allocations.allocateNeyman(strata(4, 4, 4), 5);
		Assert.assertEquals(5, allocation.get(0) + allocation.get(1) + allocation.get(2));
		// shares of 4/3 each round down to 1, one below the size 2
		allocation = Allocations.allocateNeyman(strata(2, 2, 2), 4);
		Assert.assertEquals(4, allocation.get(0) + allocation.get(1) + allocation.get(2));
	}

	@Test
	public void averageVarianceWithAnEmptyStratumIsFinite() {
		// the last split of a two-strata sweep: all tuples in the first stratum
		Strata strata = strata(10, 0);
		Assert.assertEquals(8.25 * 0.9, strata.getAvgVariance(Arrays.asList(1, 0)), 1e-12);
	}

	@Test
	public void cumSqrtFSplitsTenEqualValuesInHalves() {
		double[] values = new double[10];
		Arrays.fill(values, 1.0);
		Assert.assertEquals("[5]", new CumSqrtFUnivariateStratifier().stratify(values, 2).toString());
	}
}
