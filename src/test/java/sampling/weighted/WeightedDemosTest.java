package sampling.weighted;

import evaluation.MainOutput;

import data.type.IntegerValue;
import data.type.WeightedTuple;

import java.util.Arrays;

import org.junit.Assert;
import org.junit.Test;

/**
 * Runs the demonstrations of the weighted samples.
 */
public class WeightedDemosTest {

	@Test
	public void chaoSamplingMainIncludesEachTupleByItsWeight() throws Throwable {
		// Two of the weights 1, 2, 3 and 4 are drawn 10000 times: tuple i is in 2 * i / 10 of them.
		int[] included = new int[5];
		int total = 0;
		for (String line : MainOutput.lines(ChaoSampling.class)) {
			String[] cells = line.split(" -> ");
			int count = Integer.parseInt(cells[1]);
			String[] pair = cells[0].substring(1, cells[0].length() - 1).split(", ");
			Assert.assertEquals(line, 2, pair.length);
			for (String value : pair) {
				included[Integer.parseInt(value)] += count;
			}
			total += count;
		}
		Assert.assertEquals(10000, total);
		for (int i = 1; i <= 4; i++) {
			Assert.assertEquals("tuple " + i, 2000 * i, included[i], 300);
		}
	}

	@Test
	public void maxEntropySampleMainComputesASample() throws Throwable {
		String[] lines = MainOutput.lines(MaxEntropySample.class);
		Assert.assertEquals("Computing population...", lines[0]);
		Assert.assertEquals("Computing sample...", lines[1]);
		Assert.assertTrue(lines[lines.length - 1], lines[lines.length - 1].matches("\\d+\\.\\d+s"));
	}

	@Test
	public void sumSampleMainPrintsTheInclusionProbabilities() throws Throwable {
		// Weights 1, 2 and 10 with n = 2, and a newcomer of weight 1: pi = (1 + 2 * 1 / 14) / 3.
		String[] lines = MainOutput.lines(SumSample.class);
		Assert.assertEquals(4, lines.length);
		Assert.assertEquals(1 / (1 - 8.0 / 21), Double.parseDouble(lines[0]), 1e-12);
		Assert.assertTrue(lines[1], lines[1].startsWith("pi_i(R)=0.538461538461538"));
	}

	@Test
	public void maxEntropySampleOfWeightsOneAndZero() {
		// all weights 1: the whole population
		MaxEntropySample s = new MaxEntropySample(2);
		s.compute(Arrays.asList(new WeightedTuple(1, new IntegerValue(1)), new WeightedTuple(1, new IntegerValue(2))));
		Assert.assertEquals(2, s.getWeightedSample().size());
		// weights 0 and 1: the ones fill the sample
		s = new MaxEntropySample(1);
		s.compute(Arrays.asList(new WeightedTuple(0, new IntegerValue(1)), new WeightedTuple(1, new IntegerValue(2))));
		Assert.assertEquals(1, s.getWeightedSample().size());
	}
}
