package sampling.weighted;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import data.iterator.TupleIterator;
import data.iterator.input.CollectionIterator;
import data.iterator.input.DB2Iterator;
import data.type.Tuple;
import data.type.TupleFactory;

import evaluation.FreshDatabases;
import evaluation.MainOutput;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

/**
 * The programs' mains on the stand-in tpch database: WeightedSample (20 expected of LINEITEM,
 * weighted by L_EXTENDEDPRICE) and Test (3000 expected of TEST6, written to TEST7).
 */
public class WeightedSampleTest {

	@Rule
	public FreshDatabases databases = new FreshDatabases();

	private static String[] runMain(boolean weightedSample) throws Throwable {
		return MainOutput.lines(weightedSample ? WeightedSample.class : sampling.weighted.Test.class);
	}

	@Test
	public void weightedSampleMainPrintsAboutTwentyLineitems() throws Throwable {
		String[] lines = runMain(true);
		assertTrue(lines[0].startsWith("L_ORDERKEY"));
		int size = Integer.parseInt(lines[lines.length - 1].replace(" tuples.", ""));
		// the expected size is 20: size - 20 is within 4 standard deviations
		assertTrue("" + size, size >= 4 && size <= 40);
		assertEquals(size + 4, lines.length);
	}

	@Test
	public void testMainWritesItsSampleOfTest6ToTest7() throws Throwable {
		String[] lines = runMain(false);
		int size = Integer.parseInt(lines[lines.length - 1]);
		// the weights of TEST6 sum to 1, so about 3000 rows are expected
		assertTrue("" + size, size > 2800 && size < 3200);
		TupleIterator written = new DB2Iterator("tpch",
				"SELECT COUNT(*) FROM TEST7 JOIN TEST6 ON TEST6.ID = TEST7.ID AND TEST6.WEIGHT = TEST7.WEIGHT");
		assertEquals(size, written.next().getValue(0).getInt());
		written.close();
	}

	@Test
	public void secondCreateCountsOnlyItsOwnInput() {
		List<Tuple> population = Arrays.asList(TupleFactory.getFixedSchemaTuple(1), TupleFactory.getFixedSchemaTuple(2),
				TupleFactory.getFixedSchemaTuple(3));
		WeightedSample sample = new WeightedSample();
		WeightFunction one = tuple -> 1;
		sample.create(new CollectionIterator(population), one, 3, 1);
		sample.create(new CollectionIterator(population), one, 3, 1);
		assertEquals(3, sample.count());
	}
}
