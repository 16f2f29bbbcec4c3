package math.hash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import data.type.IntegerValue;
import data.type.StringValue;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.junit.Test;

/**
 * IntCipherHash is keyed by its random generator and nearly injective, with AES and with DES.
 */
public class IntCipherHashTest {

	private static final String[] ALGORITHMS = { "AES", "DES" };

	@Test
	public void theKeyComesFromTheGenerator() {
		for (String algorithm : ALGORITHMS) {
			IntCipherHash h1 = new IntCipherHash(algorithm, new Random(1));
			IntCipherHash h1again = new IntCipherHash(algorithm, new Random(1));
			IntCipherHash h2 = new IntCipherHash(algorithm, new Random(2));
			int same = 0;
			for (int i = 0; i < 1000; i++) {
				assertEquals(algorithm, h1.hash(i), h1again.hash(i));
				if (h1.hash(i) == h2.hash(i))
					same++;
			}
			assertTrue(algorithm + ": " + same + " equal hashes under two keys", same < 5);
		}
	}

	@Test
	public void fewCollisionsOverAHundredThousandInts() {
		for (String algorithm : ALGORITHMS) {
			IntCipherHash h = new IntCipherHash(algorithm, new Random(3));
			Set<Integer> values = new HashSet<>();
			for (int i = 0; i < 100000; i++)
				values.add(h.hash(i));
			// a random function into 2^32 values collides about 1.2 times here
			assertTrue(algorithm + ": " + values.size(), values.size() > 100000 - 15);
		}
	}

	/**
	 * Words whose serialized forms share their last four bytes hashed alike, and PhdThesisEvaluation
	 * stopped with "non-distinct hash values"; an int hashes alike in every wrapper and whatever
	 * was hashed before it.
	 */
	@Test
	public void objectsHashByTheirWholeFingerprint() {
		for (String algorithm : ALGORITHMS) {
			IntCipherHash h = new IntCipherHash(algorithm, new Random(4));
			assertNotEquals(algorithm, h.hash(new StringValue("womanwall")), h.hash(new StringValue("waterwall")));
			String[] parts = { "wolf", "dog", "man", "river", "snow", "wind", "fire", "light", "house", "road",
					"hill", "tree", "stone", "water", "night", "day", "moon", "sun", "camp", "boat" };
			Set<Integer> values = new HashSet<>();
			for (String a : parts)
				for (String b : parts)
					values.add(h.hash(new StringValue(a + b)));
			assertTrue(algorithm + ": " + values.size(), values.size() >= parts.length * parts.length - 1);

			int before = h.hash(7);
			h.hash(new StringValue("firelight"));
			assertEquals(algorithm, before, h.hash(7));
			assertEquals(algorithm, before, h.hash(Integer.valueOf(7)));
			assertEquals(algorithm, before, h.hash(new IntegerValue(7)));
		}
	}
}
