/*
 * Runs one of three hash evaluations, picked by number through runTest. test0 writes 100 million
 * outputs from each of two random generators and seven hash functions to binary files. test1 times
 * 100 million calls of each hash function. test2 writes 2^28 values from a MyRandom generator,
 * then from an AES-based hash fed sequential inputs, a repeated input under fresh instances, and
 * words read from a text file. testRNG and testSequential share the write loop, and main passes
 * the arguments to the inherited run.
 */
package math.hash.evaluation;

import evaluation.Timer;
import evaluation.tui.EvaluationTUI;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Scanner;
import java.util.Set;

import math.MathTools;
import math.hash.IntCipherHash;
import math.hash.IntHashFunction;
import math.hash.IntMessageDigestHash;
import math.hash.IntModHash;
import math.hash.IntMultHash;
import math.hash.IntXorHash;
import math.random.MyRandom;

/**
 * Text-based user interface for {@link IntHashFunction} evaluation.
 * 
 */
public class HashEvaluationTUI extends EvaluationTUI {
	public HashEvaluationTUI() {
		// The argument 3 equals the number of cases runTest dispatches.
		super(3);
	}

	@Override
	public void runTest(int testNo) {
		
		// Any other number falls through the switch and does nothing.
		switch (testNo) {
			case 0:
				test0();
				break;
			case 1:
				test1();
				break;
			case 2:
				test2();
				break;
		}
	}
	
	/**
	 * Reads (pseudo) random integers from {@link Random} and writes them to file.
	 */
	private void testRNG(Random random, long noValues, String filename) {
		try {
			FileOutputStream out = new FileOutputStream(filename);
			// The counter is a long so noValues can exceed the int range, as test2 needs.
			for (long i = 0; i < noValues; i++) {
				int v = random.nextInt();
				out.write(MathTools.intToByteArray(v));
			}
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * For a given {@link IntHashFunction} reads integers sequentially
	 * (0, 1, 2, ...) and writes the corresponding hash values to file.
	 */
	private void testSequential(IntHashFunction h, int noValues, String filename) {
		try {
			FileOutputStream out = new FileOutputStream(filename);
			for (int i = 0; i < noValues; i++) {
				int v = h.hash(i);
				out.write(MathTools.intToByteArray(v));
			}
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * For a set of {@link IntHashFunction}s reads integers sequentially
	 * (0, 1, 2, ...) and writes the corresponding hash values to file.
	 */
	private void test0() {
		// Random number generators
		testRNG(new Random(), 100000000, "JavaRandom_seq_100M.bin");
		testRNG(new MyRandom(), 100000000, "MersenneTwister_seq_100M.bin");

		// Hash-Functions
		testSequential(new IntMultHash(), 100000000, "IntMultHash_seq_100M.bin");
		testSequential(new IntModHash(), 100000000, "IntModHash_seq_100M.bin");
		testSequential(new IntXorHash(), 100000000, "IntXorHash_seq_100M.bin");
		testSequential(new IntCipherHash("DES"), 100000000, "DES-Hash_seq_100M.bin");
		testSequential(new IntCipherHash("AES"), 100000000, "AES-Hash_seq_100M.bin");
		testSequential(new IntMessageDigestHash("MD5"), 100000000, "MD5-Hash_seq_100M.bin");
		testSequential(new IntMessageDigestHash("SHA"), 100000000, "SHA-Hash_seq_100M.bin");
	}

	/**
	 * Speed test of {@link IntHashFunction}s.
	 */
	private void test1() {
		// The same count is used for every function, so the printed figures can be compared.
		int runs = 100000000;
		
		List<IntHashFunction> functions  = new LinkedList<IntHashFunction>();
		functions.add(new IntMultHash());
		functions.add(new IntModHash());
		functions.add(new IntXorHash());
		functions.add(new IntCipherHash("DES"));
		functions.add(new IntCipherHash("AES"));
		functions.add(new IntMessageDigestHash("MD5"));
		functions.add(new IntMessageDigestHash("SHA"));
		
		Timer t = new Timer();
		for (IntHashFunction h : functions) {
			t.start();
			// The hash result is discarded; only the time taken counts.
			for (int i=0; i<runs; i++)
				h.hash(i);
			t.stop();
			// Prints 1000 divided by the mean time per call, cut to an int; for example, an
			// elapsed time of 2000 over 1e8 runs gives 2e-5 per call and prints 50000000.
			System.out.println(h.getClass().getCanonicalName()+": "+(int)(1E3/(t.getElapsedTime()/(double)runs)));
		}
	}
	
	/**
	 * Create three large integer data sets:
	 * AES sequentially
	 * AES repeatedly
	 * AES for words in pgwht04.txt
	 * and compare them with the corresponding outputs of MersenneTwister. 
	 */
	private void test2() {
		// 1<<28 is 268435456, which still fits in an int before the cast.
		long SIZE = (long)(1<<28);
		MyRandom random = new MyRandom();
		testRNG(random, SIZE, "MersenneTwister_256M.bin");
		
		// Passes the same generator that produced the file above.
		IntCipherHash h= new IntCipherHash("AES", random);
		try {
			FileOutputStream out = new FileOutputStream("AES-Hash_seq_256M.bin");
			for (long i=0; i<SIZE; i++) {
				out.write(MathTools.intToByteArray(h.hash(i)));
			}
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			FileOutputStream out = new FileOutputStream("AES-Hash_rep_256M.bin");
			for (long i=0; i<SIZE; i++) {
				// Builds a new instance for every value and always hashes 1, so all variation in
				// this file comes from the new instances.
				h= new IntCipherHash("AES", random);
				out.write(MathTools.intToByteArray(h.hash(1)));
			}
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// read pgwht04.txt, extract words and store hashed words for this book in file
		h= new IntCipherHash("AES", random);
		try {
			Scanner scanner = new Scanner(new FileInputStream("pgwht04.txt"));
			// Tokens are split on runs of angle-bracket tags, non-word characters or digits, so
			// only runs of letters and underscores remain as words.
			scanner.useDelimiter("((<.*>)|[\\W\\d])+");
			// A set keeps each word once, however often it occurs in the text.
			Set<String> words = new HashSet<String>();
			while (scanner.hasNext()) {
				String word = scanner.next();
				words.add(word);
			}
			scanner.close();
			
			System.out.println(words.size()+" distinct words.");
			
			FileOutputStream out = new FileOutputStream("AES-Hash_pgwht04_256M.bin");
			Iterator<String> wordsIt = words.iterator();
			for (long i=0; i<SIZE; i++) {
				// When the iterator runs out it restarts over the word set with a new hash
				// instance, so each pass gives different values. An empty set makes next() throw
				// NoSuchElementException, which the IOException handler does not catch.
				if (!wordsIt.hasNext()) {
					wordsIt = words.iterator();
					h= new IntCipherHash("AES", random);
				}
				out.write(MathTools.intToByteArray(h.hash(wordsIt.next())));
			}
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		HashEvaluationTUI myEval = new HashEvaluationTUI();
		myEval.run(args);
	}
}
