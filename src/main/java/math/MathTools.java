/*
 * Static numeric helpers: big-endian conversion between ints or longs and byte arrays, squaring,
 * an approximate harmonic number, exact binomial coefficients with BigInteger, and truncation
 * toward zero.
 */
package math;

import java.math.BigInteger;

public class MathTools {
	public static final BigInteger BIGINTEGER_ONE = BigInteger.ONE;

	public static final BigInteger BIGINTEGER_ZERO = BigInteger.ZERO;

	public static final BigInteger BIGINTEGER_MINUS_ONE = new BigInteger("-1");

	/**
	 * Writes the most significant byte first, so 0x01020304 becomes {1, 2, 3, 4}.
	 */
	public static final byte[] intToByteArray(int number) {
		return new byte[] { (byte) ((number >> 24) & 0xFF),
				(byte) ((number >> 16) & 0xFF), (byte) ((number >> 8) & 0xFF),
				(byte) (number & 0xFF) };
	}

	public static final byte[] longToByteArray(long number) {
		return new byte[] { (byte) ((number >> 56) & 0xFF),
				(byte) ((number >> 48) & 0xFF),
				(byte) ((number >> 40) & 0xFF),
				(byte) ((number >> 32) & 0xFF),
				(byte) ((number >> 24) & 0xFF),
				(byte) ((number >> 16) & 0xFF),
				(byte) ((number >> 8) & 0xFF), (byte) (number & 0xFF) };
	}

	public static final int byteArraytoInt(byte[] byteArray) {
		return byteArraytoInt(byteArray, 0);
	}

	/**
	 * Reads bytes index to index + 3 as big-endian; masking with 0xFF stops negative bytes from
	 * sign-extending, so {0, 0, 1, (byte) 0x80} gives 384.
	 */
	public static final int byteArraytoInt(byte[] byteArray, int index) {
		return ((byteArray[index] & 0xFF) << 24)
				| ((byteArray[index + 1] & 0xFF) << 16)
				| ((byteArray[index + 2] & 0xFF) << 8)
				| (byteArray[index + 3] & 0xFF);
	}

	public static final int square(int x) {
		return x * x;
	}

	public static final long square(long x) {
		return x * x;
	}

	public static final double square(double x) {
		return x * x;
	}

	/**
	 * Approximates the harmonic number 1 + 1/2 + ... + 1/x as ln(x) plus the Euler–Mascheroni
	 * constant.
	 */
	public static final double aharmonic(int x) {
		double gamma = 0.57721566490153286060651209008240243104215933593992;
		return Math.log(x) + gamma;
	}

	public static final BigInteger binomial(int n, int k) {
		if (k < 0) {
			return BIGINTEGER_ZERO;
		}
		if (k == 0 || k == n) {
			return BIGINTEGER_ONE;
		}
		if (k == 1 || k == n - 1) {
			return new BigInteger(Integer.toString(n));
		}

		if (k > n - k) {
			k = n - k;
		}

		BigInteger result = BIGINTEGER_ONE;

		BigInteger bigI = new BigInteger(Integer.toString(n));
		BigInteger bigI2 = BIGINTEGER_ONE;

		// After step i the value is C(n, i), so each division is exact; for n = 5, k = 3 (reduced
		// to 2): 5 / 1 = 5, then 5 * 4 / 2 = 10.
		for (int i = 1; i <= k; i++) {
			result = result.multiply(bigI).divide(bigI2);
			bigI = bigI.add(BIGINTEGER_MINUS_ONE);
			bigI2 = bigI2.add(BIGINTEGER_ONE);
		}

		return result;
	}
	
	/**
	 * The long cast drops the fraction toward zero, so -2.7 gives -2.0.
	 */
	public static double trunc(double x){
		long lx = (long)x;
		return (double)lx;
	}
}
