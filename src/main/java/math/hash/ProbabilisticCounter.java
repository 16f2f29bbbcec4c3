/*
 * Estimates the number of distinct keys from a single bitmap. Each key is hashed by a
 * GeometricHash to a bit index, and that bit is set. Keys are not stored, so a repeated key sets
 * the same bit again and leaves the estimate unchanged. getEstimator reads the bitmap, and main
 * prints how the estimates spread over many independent counters.
 */
package math.hash;

import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import math.random.MyRandom;

/**
 * Wrapper for GeometricHash to function as a probabilistic counter. The basic Version of this counter is without any error corrections.
 */
public class ProbabilisticCounter {

	protected GeometricHash hashFunction;
	protected MyBitSet bitmap;
	
	public ProbabilisticCounter(GeometricHash hashFunction, int length) {
		this.hashFunction = hashFunction;
		bitmap = new MyBitSet(length);
	}
	
	public ProbabilisticCounter(Random random, int length) {
		// Builds its own GeometricHash with alpha 0.5, which makes getEstimator take its
		// power-of-two branch.
		this.hashFunction = new GeometricHash(random,0.5);
		bitmap = new MyBitSet(length);
	}
	
	public ProbabilisticCounter(Random random) {
		this(random, 64);
	}
	
	public ProbabilisticCounter() {
		this(new MyRandom());
	}
	
	public MyBitSet getBits() {
		return bitmap;
	}
	
	public void put(int key) {
		bitmap.set(hashFunction.hash(key));
	}
	
	public void put(Object key) {
		bitmap.set(hashFunction.hash(key));
	}
	
	public int getEstimator() {
		double phi = 0.77351;
		double alpha = hashFunction.getAlpha();
		// With alpha 0.5 the estimate is 2^R / phi, where R is the first clear bit; for R = 10
		// this is 1024 / 0.77351 ≈ 1323.8, truncated to 1323.
		if(alpha == 0.5) {
			return (int)((1l << bitmap.nextClearBit(0)) / phi);
		} else {
			// For any other alpha, the average of the first clear bit i and the set-bit count j
			// sets the exponent; with alpha 0.1 and i = j = 1 the exponent is 0, giving 1/0.1 /
			// 0.77351 ≈ 12.9, truncated to 12.
			int i = bitmap.nextClearBit(0);
			int j = bitmap.cardinality();
			return (int)(1/(alpha * Math.pow(1-alpha,(i+j)/2.0 - 1)) / phi);
		}
	}
	
	
	public boolean contains(ProbabilisticCounter probCount) {
		// True only for a non-null counter with an equal hash function whose bitmap passes
		// MyBitSet.contains against this one.
		if(probCount != null && hashFunction.equals(probCount.hashFunction) && bitmap.contains(probCount.bitmap)) { 
			return true;
		} else {
			return false;
		}
	}

	public String toString() {
		StringBuffer aux = new StringBuffer();
		for(int i=0;i<bitmap.size();i++) {
			if(bitmap.get(i)) {
				aux.append("1");
			} else {
				aux.append("0");
			}		
		}
		return aux.toString();
	}

	public static void main(String args[]) {
		TreeMap<Integer, Integer> map = new TreeMap<Integer, Integer>();
		int distinctValues = 10000;
		double alpha = 0.1;
		int repeats = 1000;

		// generate $repeats different probabilistic counters containing $distinctValues distinct values
		for(int j=0;j<repeats;j++) {

			// Each run gets a new GeometricHash, so the runs differ only through their hashes, and
			// the TreeMap prints the estimates in ascending order.
			GeometricHash geometricHash = new GeometricHash(alpha);
			int range = 512;
			ProbabilisticCounter test = new ProbabilisticCounter(geometricHash, range);
			for(int i=0;i<distinctValues;i++) {
				test.put(i);		
			}
			
			int distinct = test.getEstimator();
			
			Integer count = map.get(distinct);
			if(count == null) {
				count = 1;
			} else {
				count++;
			}
			map.put(distinct, count);
		}
		System.out.println("probabilistic count of " + distinctValues + " distinct values, " + repeats + " runs (estimator -> occurences)");
		for(Map.Entry<Integer, Integer> e : map.entrySet()) {
			System.out.println(e.getKey() + " -> " + e.getValue());
		}
	}

}
