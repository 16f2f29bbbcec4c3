/*
 * Builds 128-bit MyBitSets from index lists and checks that contains holds exactly when the
 * argument's bits are a subset, the empty set included.
 */
package math.hash;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * MyBitSet.contains, on which BloomFilter.isSuperSet and ProbabilisticCounter.contains rest.
 */
public class MyBitSetTest {

	private static MyBitSet bits(int... indexes) {
		MyBitSet result = new MyBitSet(128);
		for (int i : indexes)
			result.set(i);
		return result;
	}

	@Test
	public void containsItsSubsetsOnly() {
		MyBitSet set = bits(1, 5, 64, 100);
		assertTrue(set.contains(bits(5, 100)));
		assertTrue(set.contains(bits()));
		assertTrue(set.contains(bits(1, 5, 64, 100)));
		// One bit, 101, missing from the receiver is enough for false.
		assertFalse(set.contains(bits(5, 101)));
		assertFalse(bits(5, 100).contains(set));
		// contains leaves both sets as they were
		assertTrue(set.equals(bits(1, 5, 64, 100)));
	}
}
