/*
 * Calls HashEvaluationTUI's testSequential and testRNG by reflection on a thousand values into a
 * TemporaryFolder, then reads both files back against the hashes of 0 to 999 and a Random with the
 * same seed.
 */
package math.hash.evaluation;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.Random;

import math.hash.IntCipherHash;
import math.hash.IntHashFunction;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The writers that HashEvaluationTUI's tests 0 and 2 run (with 100 to 256 million values each):
 * here with a thousand values, into a scratch folder.
 */
public class HashEvaluationTUITest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void filesHoldTheHashAndRandomValuesInOrder() throws Exception {
		HashEvaluationTUI tui = new HashEvaluationTUI();
		Method testSequential = HashEvaluationTUI.class.getDeclaredMethod("testSequential",
				IntHashFunction.class, int.class, String.class);
		testSequential.setAccessible(true);
		Method testRNG = HashEvaluationTUI.class.getDeclaredMethod("testRNG", Random.class, long.class, String.class);
		testRNG.setAccessible(true);

		IntCipherHash des = new IntCipherHash("DES", new Random(5));
		File hashes = new File(folder.getRoot(), "DES-Hash_seq.bin");
		// invoke wraps anything the method throws in an InvocationTargetException, which fails the
		// test.
		testSequential.invoke(tui, des, 1000, hashes.getPath());
		File randoms = new File(folder.getRoot(), "JavaRandom_seq.bin");
		testRNG.invoke(tui, new Random(6), 1000L, randoms.getPath());

		// 4000 bytes is 1000 ints of four bytes each, so each file holds the values and nothing
		// else.
		assertEquals(4000, hashes.length());
		assertEquals(4000, randoms.length());
		// A new Random seeded 6 repeats the draws testRNG made, so the file must hold its first
		// 1000 nextInt results in order.
		Random random = new Random(6);
		try (DataInputStream h = new DataInputStream(new FileInputStream(hashes));
				DataInputStream r = new DataInputStream(new FileInputStream(randoms))) {
			for (int i = 0; i < 1000; i++) {
				assertEquals(des.hash(i), h.readInt());
				assertEquals(random.nextInt(), r.readInt());
			}
		}
	}
}
