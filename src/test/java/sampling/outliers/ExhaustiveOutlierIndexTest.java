package sampling.outliers;

import data.functions.ColumnValueFunction;
import data.functions.NumericFunction;
import data.type.Tuple;
import data.type.TupleFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

import sampling.outliers.candidates.FunctionWiseOutlierCandidates1;
import sampling.outliers.candidates.OutlierCandidates;
import sampling.outliers.measures.MinimizationGoal;
import sampling.outliers.measures.ProdOfVariances;
import sampling.outliers.measures.SumOfVariances;

/**
 * Checks the outliers that the exhaustive index picks for the small populations of
 * Vldb06Examples (the index's own main does nothing).
 */
public class ExhaustiveOutlierIndexTest {

	@Test
	public void picksTheBestSetOfEachSize() {
		ExhaustiveOutlierIndex index = index(new SumOfVariances(), 3, 1, 3, 3, 3, 10);
		Assert.assertEquals("[[10], [10, 1]]", index.getAllOutliers().toString());
		// Without 10 the rest has variance 0.75: 0.75 / 2 * (1 - 2 / 5).
		Assert.assertEquals(0.225, index.getAllMeasures().get(0), 1e-12);
		Assert.assertEquals(0.0, index.getAllMeasures().get(1), 1e-12);
		Assert.assertEquals(2, index.getNoOptOutliers());
	}

	@Test
	public void keepsNoOutlierWhenNoneHelps() {
		ExhaustiveOutlierIndex index = index(new SumOfVariances(), 3, 2, 3, 4, 5, 6);
		Assert.assertEquals(0, index.getNoOptOutliers());
		Assert.assertEquals(index.getInitialMeasure(), index.getOptMeasure(), 0.0);
	}

	/** The index over the candidates of values (maximum and minimum per function, at most 3). */
	private static ExhaustiveOutlierIndex index(MinimizationGoal goal, int m, int... values) {
		List<Tuple> population = new ArrayList<Tuple>();
		for (int value : values) {
			population.add(TupleFactory.getFixedSchemaTuple(value));
		}
		List<NumericFunction> functions = Arrays.<NumericFunction>asList(new ColumnValueFunction(0));
		OutlierCandidates candidates = new FunctionWiseOutlierCandidates1(functions, 3);
		candidates.addAll(population);
		return new ExhaustiveOutlierIndex(candidates, goal, m);
	}

	@Test
	public void stopsWhenTheCandidatesRunOut() {
		// Two candidates (the maximum and the minimum) and M = 4: there is no set of 3.
		ExhaustiveOutlierIndex index = index(new SumOfVariances(), 4, 1, 3, 3, 3, 10);
		Assert.assertEquals("[[10], [10, 1]]", index.getAllOutliers().toString());
	}

	@Test
	public void productOfOneVarianceIsScaledLikeTheSum() {
		// With one column the product is the one variance: 0.75 / 2 * (1 - 2 / 5), as for the sum.
		ExhaustiveOutlierIndex index = index(new ProdOfVariances(), 3, 1, 3, 3, 3, 10);
		Assert.assertEquals(0.225, index.getAllMeasures().get(0), 1e-12);
	}
}
