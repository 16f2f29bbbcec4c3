/*
 * Runs a Monte Carlo check of a hypergeometric generator. It takes ten million draws and counts
 * those that land within dev of 99000, then prints that count scaled to a percentage. The int
 * constants declared below are not read by this code.
 */
package sandbox;

import cern.jet.random.HyperGeometric;

import java.sql.SQLException;

import math.random.MyRandom;

public class Test {
	/**
	 * B = 0x9d2c5680
	 */
	private static final int TEMPERING_MASK_B = 0x9d2c5680;

	/**
	 * C = 0xefc60000
	 */
	private static final int TEMPERING_MASK_C = 0xefc60000;

	/**
	 * Most significant w-r bits
	 */
	private static final int UPPER_MASK = 0x80000000;

	/**
	 * Least significant r bits
	 */
	private static final int LOWER_MASK = 0x7fffffff;

	/**
	 * 0 * MATRIX_A
	 */
	private static final int mag0 = 0x0;

	/**
	 * a = 0x9908B0DF
	 */
	private static final int MATRIX_A = 0x9908b0df;

	/**
	 * 1 * MATRIX_A
	 */
	private static final int mag1 = 0x9908b0df;
	
	public static void main(String[] args) throws ClassNotFoundException, SQLException {
		int N = 10000000;
		int d = 100000;
		int M = 100000;
		
		// Colt's constructor takes population size, marked items and sample size: 10,100,000
		// items, 10,000,000 marked, 100,000 drawn per value. The mean is therefore about 99,010.
		HyperGeometric hyper = new HyperGeometric(N+d, N, M, MyRandom.getInstance().getMersenneTwister());
		int success = 0;
		int dev = 100;
		for (int i=0; i<10000000; i++) {
			int k = hyper.nextInt();
			if (99000-dev <= k && k <= 99000+dev)
				success++;
		}
		// The loop ran 10,000,000 times, so dividing by 100,000 gives the hit rate as a percentage
		// rather than a fraction.
		System.out.println((double)success / ((double)100000));
	}
}
