package math.hash;

import evaluation.Timer;

import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import math.random.MyRandom;

/**
 * This integer hash function that has a constant hash value probability. Hence,
 * hash value h has probability p(h) = (1-alpha)^h * alpha. Note: h could be
 * infinitely large and hence does in the hashed space [0,\infinity] not
 * describe a probability distribution. Despite this statement is mathematically
 * correct, in our case we treat it as such since we aim to use this hash
 * function for hash function chaining. Note: the warning above does not apply
 * for coin coint flips better described by the function used by DieHash.
 */
public class GeometricHash extends AbstractIntHashFunction {

    /**
     * the hash function used to obtain the hash value
     */
    private final IntHashFunction hashFunction;
    private final double alpha;
    private final double log1minusAlpha;
    private final double logDomain;
    private final long mask;

    /**
     * Creates a new instance of GeometricHash
     *
     * @param hashFunction the hash function used internally
     * @param noBits       the number of the bits hashed
     * @param alpha        the success probability for the hash value
     */
    public GeometricHash(IntHashFunction hashFunction, int noBits, double alpha) {
        // noBits <= 63 keeps 1L << noBits a positive long.
        if ((alpha <= 0) || (alpha >= 1) || (noBits < 1) || (noBits > 63))
            throw new IllegalArgumentException("alpha has to be greater than 0 and smaller than 1, b has to be greater than 1 and smaller than 63");

        if (hashFunction == null)
            throw new IllegalArgumentException("hash function must not be null");

        this.hashFunction = hashFunction;
        // ln(2^noBits), the log of the hashed domain size.
        this.logDomain = Math.log((1L << noBits));
        this.alpha = alpha;
        this.log1minusAlpha = Math.log((1 - alpha));
        this.mask = ((1L << noBits) - 1);
    }

    /**
     * Creates a new instance of GeometricHash
     *
     * @param random the random generator
     * @param alpha  the success probability for the hash value
     */
    public GeometricHash(Random random, double alpha) {
        // Hashes all 32 input bits to 32 output bits.
        this(new IntXorHash(random), 32, alpha);
    }

    /**
     * Creates a new instance of GeometricHash
     *
     * @param alpha the success probability for the hash value
     */
    public GeometricHash(double alpha) {
        this(new MyRandom(), alpha);
    }

    /* (non-Javadoc)
     * @see math.hash.IntHashFunction#hash(int)
     */
    public int hash(int value) {
        // The int result is sign-extended and then masked, so with 32 bits it reads as unsigned in
        // [0, 2^32).
        long hash = this.hashFunction.hash(value) & this.mask;
        if (hash > 0)
            return (int) ((Math.log(hash) - this.logDomain) / this.log1minusAlpha);
        else
            return (int) ((Math.log(1) - this.logDomain) / this.log1minusAlpha);
    }

    /* (non-Javadoc)
     * @see math.hash.IntHashFunction#getRange()
     */
    public int getRange() {
        // Value at hash = 1, the largest attainable; e.g. alpha = 0.5, noBits = 32 gives 32.
        return (int) ((Math.log(1) - this.logDomain) / this.log1minusAlpha);
    }

    /**
     * Returns the alpha.
     *
     * @return Returns the alpha.
     */
    public double getAlpha() {
        return this.alpha;
    }

    /* (non-Javadoc)
      * @see java.lang.Object#equals(java.lang.Object)
      */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof GeometricHash) {
            GeometricHash other = (GeometricHash) obj;
            if (hashFunction.equals(other.hashFunction) && alpha == other.alpha)
                return true;
        }
        return super.equals(obj);
    }

    /**
     * a simple test
     *
     * @param args
     */
    public static void main(String args[]) {
        double alpha = 0.5;
        final int numValues = 10000000;
        GeometricHash h = new GeometricHash(new MyRandom(), alpha);
        Map<Integer, Integer> result = new TreeMap<Integer, Integer>();
        System.out.println("Range: 0..." + h.getRange() + ", alpha: " + alpha
                + ", distinct values: " + numValues);
        Integer count;
        Timer t = new Timer();
        t.start();
        for (int i = 1; i <= numValues; i++) {
            int value = h.hash(i);
            if ((count = result.get(value)) == null)
                count = 1;
            else
                ++count;
            result.put(value, count);
        }

        t.stop();
        System.out.println("hashs per second: " + (int) (1000d / (t.getElapsedTime() / (numValues * 1d))));
        for (Map.Entry<Integer, Integer> e : result.entrySet())
            System.out.println(e.getKey() + " -> " + e.getValue());
    }

}
