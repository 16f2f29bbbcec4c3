package math.hash;

import evaluation.Timer;

import java.util.Random;

import math.random.MyRandom;

/**
 * This class implements a multiplicative hash function of the form
 * m * key + n.
 */
public class IntMultHash extends AbstractIntHashFunction {

    /**
     * the multiplier for the hash function
     */
    private final int m;
    /**
     * the offset for the hash function
     */
    private final int n;

    /**
     * create a new instance of IntMultHash
     */
    public IntMultHash() {
        this(new MyRandom());
    }

    /**
     * create a new instance of IntMultHash
     *
     * @param random
     */
    public IntMultHash(Random random) {
        // make sure we do not have m=0, otherwise we only have offset
        this.m = random.nextInt() | 1;
        this.n = random.nextInt();
    }

    /**
     * create a new instance of IntMultHash
     *
     * @param m the multiplier
     * @param n the offset
     */
    public IntMultHash(int m, int n) {
        if (m == 0)
            throw new IllegalArgumentException("m must be unequal to 0");
        this.m = m;
        this.n = n;
    }

    /* (non-Javadoc)
     * @see math.hash.IntHashFunction#hash(int)
     */
    public int hash(int value) {
        // Wraps modulo 2^32; with odd m distinct inputs give distinct outputs.
        return m * value + n;
    }

    /* (non-Javadoc)
     * @see math.hash.IntHashFunction#getRange()
     */
    public int getRange() {
        // -1 stands for the whole int range.
        return -1;
    }

    /* (non-Javadoc)
      * @see java.lang.Object#equals(java.lang.Object)
      */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof IntMultHash) {
            IntMultHash other = (IntMultHash) obj;
            if ((this.m == other.m) && (this.n == other.n))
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
        int runs = 100000000;
        Timer timer = new Timer();
        IntHashFunction test = new IntMultHash();
        timer.start();
        for (int i = 1; i <= runs; i++) {
            test.hash(i);
        }
        timer.stop();
        System.out.println("hashs per second: " + (int) (1000d / (timer.getElapsedTime() / (runs * 1d))));
    }

}
