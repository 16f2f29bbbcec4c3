package math.hash;

import data.type.IntegerValue;

import evaluation.Timer;

import java.io.IOException;
import java.util.Random;

import math.random.MyRandom;

/**
 * This class implements a universal hash function of the form
 * ((a * key + b) mod p) mod n.
 */
public class IntModHash implements IntHashFunction {
    /**
     * Rules expected: a in [1, p), b in [0, p), keys in [0, p).
     */
    private final int n, p, a, b;

    /**
     * Creates a new object of IntModHash
     *
     * @param n
     * @param p
     * @param a
     * @param b
     */
    public IntModHash(int n, int p, int a, int b) {
        if ((n < 0) || (b < 0) || (p < 0) || (a < 1) || (b < 0) || (b >= p) || (a >= p))
            throw new IllegalArgumentException();
        this.n = n;
        this.p = p;
        this.a = a;
        this.b = b;
    }

    /**
     * Creates a new object of IntModHash
     *
     * @param random
     * @param n
     */
    public IntModHash(Random random, int n) {
        // p = 2^31 - 1, a Mersenne prime.
        this(n, Integer.MAX_VALUE, random.nextInt(Integer.MAX_VALUE), random.nextInt(Integer.MAX_VALUE - 1) + 1);
    }

    /**
     * Creates a new object of IntModHash
     *
     * @param random
     */
    public IntModHash(Random random) {
        // n equals p, so the outer modulo leaves (a * key + b) mod p unchanged.
        this(Integer.MAX_VALUE, Integer.MAX_VALUE, random.nextInt(Integer.MAX_VALUE), random.nextInt(Integer.MAX_VALUE - 1) + 1);
    }


    /**
     * Creates a new object of IntModHash
     *
     * @param n
     */
    public IntModHash(int n) {
        this(new MyRandom(), n);
    }

    /**
     * Creates a new object of IntModHash
     */
    public IntModHash() {
        this(new MyRandom());
    }

    /* (non-Javadoc)
     * @see math.hash.IntHashFunction#hash(int)
     */
    public int hash(int key) {
        if ((key < 0) || (key >= p))
            throw new IllegalArgumentException("the given key is not in the domain  of the hash function");
        // The long product avoids overflow: a, key < 2^31 gives a product below 2^62. E.g. a = 3,
        // b = 5, p = 7, n = 4, key = 4: 17 mod 7 = 3, 3 mod 4 = 3.
        return (int) ((((long) a * key + b) % p)) % n;
    }

    /* (non-Javadoc)
     * @see math.hash.IntHashFunction#getRange()
     */
    public int getRange() {
        return n - 1;
    }

    /* (non-Javadoc)
      * @see java.lang.Object#equals(java.lang.Object)
      */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof IntModHash) {
            IntModHash other = (IntModHash) obj;
            return (n == other.n) && (a == other.a) && (b == other.b)
                    && (p == other.p);
        }
        return super.equals(obj);
    }

    /**
     * a simple test
     *
     * @param args ignored
     */
    public static void main(String args[]) {
        Timer timer = new Timer();
        // Keys up to 10^8 stay below p.
        IntModHash test = new IntModHash(10000);
        int runs = 100000000;
        timer.start();
        for (int i = 1; i <= runs; i++) {
            test.hash(i);
        }

        timer.stop();
        System.out.println("hashs per second: " + (int) (1000d / (timer.getElapsedTime() / (runs * 1d))));
    }

    public int hash(Object key) {
        if (key == null)
            throw new NullPointerException("key must not be null");
        if (key instanceof Short)
            return hash(((Short) key).intValue());
        else if (key instanceof Integer)
            return hash(((Integer) key).intValue());
        else if (key instanceof IntegerValue)
            return hash(((IntegerValue) key).getInt());
        else {
            int eKey;
            try {
                // Non-integer keys are first fingerprinted, then folded into [0, p) below.
                eKey = (int) RabinHash.getInstance().hash(key);
            } catch (IOException e) {
                eKey = key.hashCode();
            }
            // map the key into the domain [0, p) before hashing
            if (eKey < 0)
                eKey = -(eKey % p);
            if (eKey >= p)
                eKey = eKey % p;
            return hash(eKey);
        }
    }

}
