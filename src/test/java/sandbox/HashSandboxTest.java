package sandbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import data.type.TupleComparator;
import data.type.TupleFactory;

import evaluation.MainOutput;

import math.random.MyRandom;

import org.junit.Test;

import relational.TopK;

/**
 * The hash and distinct-value sandbox programs AESTest, DV, IntersectionTest and FMvsKMV.
 */
public class HashSandboxTest {

	@Test
	public void aesTestCountsFewCollisions() throws Throwable {
		// a random function into 2^32 values loses about 116 of a million ints
		int distinct = Integer.parseInt(MainOutput.lines(AESTest.class)[0]);
		assertTrue("" + distinct, distinct > 999700 && distinct <= 1000000);
	}

	@Test
	public void dvHoldsOneItemInAboutAThirdOfItsCopies() throws Throwable {
		// each of the 1000 copies takes each of 10000 items with probability 1/10000: one item in
		// a copy with probability 1/e
		String[] lines = MainOutput.lines(DV.class);
		assertEquals(2, lines.length);
		int size = Integer.parseInt(lines[0].split(" ")[1]);
		assertEquals(368, size, 75);
		Double.parseDouble(lines[1]);
	}

	@Test
	public void intersectionTestEstimatesTheFiveSharedItems() throws Throwable {
		double estimate = Double.parseDouble(MainOutput.lines(IntersectionTest.class)[0]);
		assertEquals(5.0, estimate, 0.5);
	}

	/**
	 * FMvsKMV's main runs for many minutes at its fixed sizes; its KMV part takes the k-th of the
	 * k largest that TopK keeps, getTopK() listing them from the largest.
	 */
	@Test
	public void kmvTakesTheKthLargestValue() {
		int k = 256, D = 20000;
		MyRandom random = new MyRandom();
		TopK topk = new TopK(k, new TupleComparator(new int[] { 0 }));
		double max = 0;
		for (int i = 0; i < D; i++) {
			double v = random.nextDouble();
			max = Math.max(max, v);
			topk.add(TupleFactory.getFixedSchemaTuple(v));
		}
		assertEquals(max, topk.getTopK().get(0).getValue(0).getDouble(), 0.0);
		double est = (k - 1) / (1 - topk.getTopK().get(k - 1).getValue(0).getDouble());
		// a standard error of about 6%
		assertEquals(D, est, 0.25 * D);
	}
}
