/*
 * Checks comparison and equality of value types: a null value ranks below a non-null one in both
 * call orders, and a cloned tuple equals its original.
 */
package data.type;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ValuesTest {

	@Test
	public void aNullSortsBeforeANonNullValueFromEitherSide() {
		Value[][] pairs = { { new StringValue("a"), new StringValue(null) },
				{ new DoubleValue(-1.5), new DoubleValue(null) },
				{ new BooleanValue(false), new BooleanValue((Boolean) null) },
				{ new IntegerValue(-1), new IntegerValue((Integer) null) } };
		for (Value[] pair : pairs) {
			assertEquals(1, pair[0].compareTo(pair[1]));
			assertEquals(-1, pair[1].compareTo(pair[0]));
		}
	}

	@Test
	public void longValuesOfOppositeSignCompareInOrder() {
		// Their difference, minus ten to the 19th, lies outside the long range, so a comparison by
		// subtraction would wrap to a positive result.
		assertEquals(-1, new LongValue(-5000000000000000000L).compareTo(new LongValue(5000000000000000000L)));
	}

	@Test
	public void twoIntegerTuplesWithTheSameValuesAreEqual() {
		Tuple t = TupleFactory.getFixedSchemaTuple(new IntegerValue(1), new IntegerValue(2));
		assertEquals(t, t.clone());
	}
}
