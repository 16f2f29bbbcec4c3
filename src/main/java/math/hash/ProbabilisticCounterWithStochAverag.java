/*
 * Counts distinct ints by stochastic averaging. Part of each hash picks one of nmap BitSets, and
 * the leading zeros of the rest pick a bit in it. The estimate uses the mean first clear bit over
 * all maps.
 */
package math.hash;

import java.util.BitSet;

import math.random.MyRandom;

public class ProbabilisticCounterWithStochAverag {
	private int nmap;
	private BitSet bitmaps[];
	private IntHashFunction hashFunction;
	private int x;

	public ProbabilisticCounterWithStochAverag(int nmap, int maxlength, IntHashFunction hashFunction) {
		this.nmap = nmap;
		this.hashFunction = hashFunction;
		bitmaps = new BitSet[nmap];
		for(int i=0; i<nmap; i++) {
			bitmaps[i] = new BitSet(maxlength);
		}
		// x is floor(log2(nmap)) plus one; put subtracts it from the leading-zero count.
		x = (int) (Math.log(nmap) / Math.log(2))+1;
	}

	public ProbabilisticCounterWithStochAverag(int nmap, int maxlength, MyRandom random) {
		this.nmap = nmap;
		bitmaps = new BitSet[nmap];
		for(int i=0; i<nmap; i++) {
			bitmaps[i] = new BitSet(maxlength);
		}
		this.hashFunction = new IntXorHash(random,32,maxlength);
		x = (int) (Math.log(nmap) / Math.log(2))+1;
	}

	public ProbabilisticCounterWithStochAverag(MyRandom random) {
		this(64,32,random);
	}

	public ProbabilisticCounterWithStochAverag() {
		this(64,32,new MyRandom());
	}

	public BitSet[] getBits() {
		return bitmaps;
	}

	public void put(int key) {
		// When nmap is 2^k, the quotient hashedx / nmap is below 2^(31-k), so it has at least x
		// leading zeros and the bit index is never negative.
		int hashedx = hashFunction.hash(key);
		if(hashedx < 0) {
			// Negating Integer.MIN_VALUE overflows to itself, so it is mapped to MAX_VALUE to keep
			// the value non-negative.
			hashedx = (hashedx == Integer.MIN_VALUE) ? Integer.MAX_VALUE : -hashedx;
		}
		// low part selects the bitmap, leading zeros of the rest select the bit
		bitmaps[hashedx % nmap].set(Integer.numberOfLeadingZeros(hashedx / nmap) - x);
	}

	public int getEstimator() {
		double phi = 0.77351;
		int R = 0;
		for(int i=0; i<nmap; i++) {
			R += bitmaps[i].nextClearBit(0);
		}
		// With nmap 64 and R 384 (mean 6), the result is 64 / 0.77351 * 2^6 ≈ 5295.
		return (int) ((nmap / phi) * Math.pow(2,((double)R/nmap)));
	}

	public static void main(String args[]) {
		int distinctValues = 10000;
		int i;
		
		ProbabilisticCounterWithStochAverag test = new ProbabilisticCounterWithStochAverag(128,31,new IntXorHash());
		for(i=0;i<distinctValues;i++) {
			test.put(i);
		}
		
		int result = test.getEstimator();

		System.out.println(result);
		
		
	}

}
