/*
 * Hashes the integers 0 to 999,999 with an IntCipherHash and prints how many distinct hash values
 * result, so any count below one million shows collisions.
 */
package sandbox;

import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

import math.hash.IntCipherHash;
import math.hash.IntHashFunction;

public class AESTest {

	public static final void main(String[] args) throws NoSuchAlgorithmException {
		Set<Integer> hashValues = new HashSet<>();
		IntHashFunction hashFunction = new IntCipherHash();
		for (int i=0; i<1000000; i++) {
			hashValues.add(hashFunction.hash(i));
		}
		System.out.println(hashValues.size());
	}
}
