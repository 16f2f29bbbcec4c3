/*
 * Runs each estimator reps times over D simulated distinct values, drawn as fresh random numbers
 * rather than hashed keys, and prints the mean absolute error and the mean estimate.
 */
package sandbox;

import data.type.Tuple;
import data.type.TupleComparator;
import data.type.TupleFactory;

import java.util.BitSet;

import math.random.MyRandom;

import relational.TopK;

/**
 * Compares the KMV-based estimator of the number of distinct values to the
 * FM-based estimator
 */
public class FMvsKMV {

	public static void main(String[] args) {
		int k = 32;
		int reps = 100;
		int D = 10000000;
		MyRandom random = new MyRandom();

		double are = 0;
		double avg = 0;
		for (int rep = 0; rep < reps; rep++) {
			TopK topk = new TopK(k, new TupleComparator(new int[] { 0 }));
			for (int i = 0; i < D; i++) {
				topk.add(TupleFactory.getFixedSchemaTuple(random.nextDouble()));
			}
			// KMV estimate: k-1 divided by one minus the value at position k-1 of the TopK list.
			double est = (k - 1) / (1 - topk.getTopK().get(k - 1).getValue(0).getDouble());
			avg += est;
			are += Math.abs(est - D);
		}
		System.out.println("KMV: ARE " + are / reps + ", AVG " + avg / reps);

		are = 0;
		avg = 0;
		BitSet[] bitsets = new BitSet[k];
		for (int rep = 0; rep < reps; rep++) {
			for (int j = 0; j < k; j++) {
				bitsets[j] = new BitSet(32);
			}
			for (int i = 0; i < D; i++) {
				for (int j = 0; j < k; j++) {
					// Leading zeros of a uniform int equal z with probability 2^-(z+1), capped at
					// bit 31; each bitset gets its own draw for every value.
					int pos = Math.min(31, Integer.numberOfLeadingZeros(random.nextInt()));
					bitsets[j].set(pos);
				}
			}
			double s = 0;
			for (int j = 0; j < k; j++) {
				s += bitsets[j].nextClearBit(0);
			}
			// The exponent is the mean first unset bit over the k bitsets; 0.77351 is the
			// Flajolet–Martin correction constant.
			double est = Math.pow(2, s / k) / 0.77351;
			avg += est;
			are += Math.abs(est - D);
		}
		System.out.println("FM: ARE " + are / reps + ", AVG " + avg / reps);

	}
}
