package relational;

import data.type.Tuple;
import data.type.TupleComparator;
import data.type.TupleFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

/**
 * Checks TopK as its main uses it (largest by column 0), on a small input; the main itself only
 * times ten million inserts.
 */
public class TopKTest {

	@Test
	public void keepsTheLargestTuples() {
		List<Integer> values = new ArrayList<Integer>();
		for (int i = 0; i < 100; i++) {
			values.add(i % 50);
		}
		Collections.shuffle(values);
		TopK top = new TopK(4, new TupleComparator(Arrays.asList(0)));
		for (int value : values) {
			top.add(TupleFactory.getFixedSchemaTuple(value));
		}
		List<Integer> kept = new ArrayList<Integer>();
		for (Tuple t : top.getTopK()) {
			kept.add(t.getValue(0).getInt());
		}
		Assert.assertEquals(Arrays.asList(49, 49, 48, 48), kept);
	}
}
