/*
 * Keeps noCopies XOR buckets: an int enters bucket i only when hash function i maps it to 0 modulo
 * N, which XORs it into values[i] and increments counters[i]. Because XOR undoes itself, remove
 * reverses add exactly. size counts the buckets holding exactly one element. main times 10000 adds
 * here, then 1000 adds to a RandomPairingSample.
 */
package sandbox;

import data.type.TupleFactory;

import evaluation.Timer;

import math.hash.IntCipherHash;
import math.hash.IntHashFunction;
import math.random.MyRandom;

import sampling.reservoir.RandomPairingSample;

public class DV {

	private int[] values, counters;
	private IntHashFunction[] hashFunctions;
	private MyRandom random;
	private int N, noCopies;

	public DV(int noCopies, int N) {
		this.noCopies = noCopies;
		this.random = new MyRandom();
		values = new int[noCopies];
		counters = new int[noCopies];
		hashFunctions = new IntHashFunction[noCopies];

		for (int i = 0; i < noCopies; i++) {
			values[i] = 0;
			counters[i] = 0;
			hashFunctions[i] = new IntCipherHash(random);
		}

		this.N = N;
	}

	public void add(int t) {
		for (int i = 0; i < noCopies; i++) {
			// The remainder keeps the sign of the hash, so only hashes that are multiples of N,
			// positive or negative, select bucket i.
			if (hash(t, i) == 0) {
				values[i] ^= t;
				counters[i]++;
			}
		}
	}

	public void remove(int t) {
		for (int i = 0; i < noCopies; i++) {
			if (hash(t, i) == 0) {
				values[i] ^= t;
				counters[i]--;
			}
		}
	}

	public int size() {
		int size = 0;
		for (int i = 0; i < noCopies; i++) {
			// With adds and removes paired, a counter of 1 means values[i] equals the single
			// element left in that bucket.
			if (counters[i] == 1) {
				size++;
			}
		}
		return size;
	}

	private int hash(int key, int noFunction) {
		return hashFunctions[noFunction].hash(key) % N;
	}

	public static void main(String[] args) {
		DV dv = new DV(1000, 10000);
		Timer t = new Timer();
		t.start();
		for (int i = 0; i < 10000; i++) {
			dv.add(i);
		}
		t.stop();
		System.out.println(t.getElapsedTime() / 1000.0 + " " + dv.size());

		RandomPairingSample s = new RandomPairingSample(1000000);
		t.start();
		for (int i = 0; i < 1000; i++) {
			s.add(TupleFactory.getFixedSchemaTuple(i));
		}
		t.stop();
		System.out.println(t.getElapsedTime() / 1000.0);
	}

}
