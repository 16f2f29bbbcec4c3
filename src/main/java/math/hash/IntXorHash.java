package math.hash;

import evaluation.Timer;

import java.util.Arrays;
import java.util.Random;

import math.random.MyRandom;

/**
 * This class implements integer hashing based on the XORs of random
 * generated numbers for single bits of the input number.
 */

public class IntXorHash extends AbstractIntHashFunction {

    /**
     * the number of bits hashes
     */
    private final int i;
    /**
     * the number of bits of the hash value
     */
    private final int j;
    /**
     * the list of size 2i which contains the values for the XOR-ings
     */
    private final int[] m;

    /**
     * Creates a new object of IntXorHash
     *
     * @param random
     * @param i      must be less or equal to 32
     * @param j      must be less or equal to 32
     */
    public IntXorHash(Random random, int i, int j) {
        // i = 0 reads no bits, so every key hashes to 0.
        if ((i > 32) || (j > 32) || (i < 0) || (j < 0) || (random == null))
            throw new IllegalArgumentException();

        this.i = i;
        this.j = j;
        this.m = new int[i * 2];

        // Entries are cut to j bits, so results lie in [0, 2^j - 1]; j = 32 gives x = -1, all
        // bits.
        int x = (int) ((1L << j) - 1L);
        for (int k = 0; k < m.length; k++)
            m[k] = random.nextInt() & x;
    }

    /**
     * Creates a new object of IntXorHash
     *
     * @param i must be less or equal to 32
     * @param j must be less or equal to 32
     */
    public IntXorHash(int i, int j) {
        this(new MyRandom(), i, j);
    }

    /**
     * Creates a new object of IntXorHash, where i=j=32
     *
     * @param random
     */
    public IntXorHash(Random random) {
        this(random, 32, 32);
    }

    /**
     * Creates a new object of IntXorHash
     */
    public IntXorHash() {
        this(new MyRandom());
    }

    /**
     * Each hashing function can hash Strings or integers
     *
     * @param key the object which should be hashed
     * @return the hash value of key
     */
    public int hash(int key) {
        int disp = -1;
        int value = 0;

        for (int k = 0; k < i; k++) {
            // After step k, disp = k + the number of one bits among bits 0..k, at most 2i - 1;
            // e.g. key = 5, i = 3 uses m[1], m[2], m[4].
            disp += key & 1;
            disp++;

            // Only the lowest i bits are read, so the sign fill never reaches a used bit.
            key >>= 1;
            value ^= m[disp];
        }

        return value;
    }

    /* (non-Javadoc)
     * @see math.hash.IntHashFunction#getRange()
     */
    public int getRange() {
        // j = 32 yields -1, the whole int range.
        return (int) ((1L << j) - 1L);
    }

    /* (non-Javadoc)
      * @see java.lang.Object#equals(java.lang.Object)
      */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof IntXorHash) {
            IntXorHash other = (IntXorHash) obj;
            if ((i == other.i) && Arrays.equals(m, other.m))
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
        Timer timer = new Timer();
        // 31 output bits keep every hash non-negative.
        IntXorHash test = new IntXorHash(32, 31);
        int runs = 100000000;
        timer.start();
        for (int i = 1; i <= runs; i++) {
            test.hash(i);
        }

        timer.stop();
        System.out.println("hashs per second: " + (int) (1000d / (timer.getElapsedTime() / (runs * 1d))));
    }

}
