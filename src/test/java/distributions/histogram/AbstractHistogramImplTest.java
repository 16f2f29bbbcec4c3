/*
 * Runs the histogram program's main and checks that it prints ten buckets whose counts sum to
 * 2000. It then checks edge cases of equi-height and max-diff bucketing on small integer inputs,
 * compared as the text that print writes.
 */
package distributions.histogram;

import static org.junit.Assert.assertEquals;

import data.iterator.input.CollectionIterator;
import data.type.IntegerValue;
import data.type.Tuple;
import data.type.TupleFactory;
import evaluation.FreshDatabases;
import evaluation.MainOutput;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;

/**
 * The program's main: an equi-height histogram of RG.LINEITEM(L_EXTENDEDPRICE) in the stand-in
 * tpch database.
 */
public class AbstractHistogramImplTest {

	@Rule
	public FreshDatabases databases = new FreshDatabases();

	@Test
	public void mainPrintsTenBucketsHoldingAllLineitems() throws Throwable {
		String text = MainOutput.of(AbstractHistogramImpl.class);
		int buckets = 0;
		int values = 0;
		// range buckets "[low:high]: N values, D distinct", singleton buckets "value: N"
		Matcher m = Pattern.compile("(?m)^(?:\\[.*\\]: (\\d+) values.*|[\\d.]+: (\\d+))$").matcher(text);
		while (m.find()) {
			buckets++;
			values += Integer.parseInt(m.group(1) != null ? m.group(1) : m.group(2));
		}
		// The printed text is the failure message, so the buckets are shown when the count is off.
		assertEquals(text, 10, buckets);
		assertEquals(2000, values);
	}

	private static CollectionIterator ints(int... values) {
		List<Tuple> tuples = new ArrayList<Tuple>();
		for (int v : values)
			tuples.add(TupleFactory.getTuple(new IntegerValue(v)));
		return new CollectionIterator(tuples);
	}

	@Test
	public void equiHeightCountsEveryCopyOfABoundInTheNextBucket() throws Throwable {
		// heights 2 and 4: the bucket boundary is 3
		EquiHeightHistogram hist = new EquiHeightHistogram(2, false);
		// The six sorted values would split three and three, but all three copies of 3 go right of
		// the boundary, so the counts are 2 and 4.
		hist.compute(ints(1, 2, 3, 3, 3, 4));
		assertEquals("RANGE BUCKETS (2)\n[:3]: 2 values, 2 distinct\n[3:]: 4 values, 2 distinct\n"
				+ "SINGLETON BUCKETS (0)\n", MainOutput.printedBy(hist::print));
	}

	@Test
	public void maxDiffCountsValuesThatSkipBuckets() throws Throwable {
		// boundaries 10 and 20 (the two largest gaps); 25 lies beyond both
		MaxDiffHistogram hist = new MaxDiffHistogram(3, MaxDiffHistogram.TYPE.VS);
		hist.computeBuckets(ints(1, 2, 3, 10, 11, 20));
		// Buckets come from the first input and counts from the second: 1 falls below 10, and 25,
		// past the last boundary, is counted in the open last bucket, which leaves the middle one
		// empty.
		hist.computeHistogram(ints(1, 25));
		assertEquals("RANGE BUCKETS (3)\n[:10]: 1 values, 1 distinct\n[10:20]: 0 values, 0 distinct\n"
				+ "[20:]: 1 values, 1 distinct\n", MainOutput.printedBy(hist::print));
	}

	@Test
	public void maxDiffOfNoValuesIsOneEmptyBucket() throws Throwable {
		MaxDiffHistogram hist = new MaxDiffHistogram(3, MaxDiffHistogram.TYPE.VS);
		// An empty input still yields one range bucket, unbounded on both sides, with zero counts.
		hist.compute(ints());
		assertEquals("RANGE BUCKETS (1)\n[:]: 0 values, 0 distinct\n", MainOutput.printedBy(hist::print));
	}
}
