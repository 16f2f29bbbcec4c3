package math.hash;

import evaluation.Timer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import math.random.MyRandom;

/**
 * This integer hash function returns the position of the first set bit in the
 * concatenated outputs of a chain of hash functions, i.e. the number of
 * simulated coin flips until the first success.
 */
public class DieHash extends AbstractIntHashFunction {

    /**
     * the hash functions used to obtain the hash value
     */
    private List<IntHashFunction> hashFunctions;
    /**
     * how many bits are hashed by each hash function
     */
    private int noBits;

    /**
     * Creates a new instance of DieHash
     *
     * @param hashFunctions
     * @param noBits
     */
    public DieHash(List<IntHashFunction> hashFunctions, int noBits) {
        // The list is stored as given, not copied.
        this.hashFunctions = hashFunctions;
        this.noBits = noBits;
    }

    /**
     * Creates a new instance of DieHash
     *
     * @param hashFunction
     * @param noBits
     */
    public DieHash(IntHashFunction hashFunction, int noBits) {
        this.hashFunctions = new ArrayList<IntHashFunction>(1);
        this.hashFunctions.add(hashFunction);
        this.noBits = noBits;
    }

    /**
     * Creates a new instance of DieHash
     *
     * @param random
     * @param noHashFunctions how many hash functions should be used, must be greater 0
     */
    public DieHash(Random random, int noHashFunctions) {
        if (noHashFunctions <= 0)
            throw new IllegalArgumentException("the number of hash functions has to be strictly positive.");

        this.hashFunctions = new ArrayList<IntHashFunction>(noHashFunctions);
        for (int i = 0; i < noHashFunctions; i++)
            hashFunctions.add(new IntCipherHash(new MyRandom(random.nextInt())));
        // IntCipherHash outputs are used as full 32-bit values.
        this.noBits = 32;
    }

    /**
     * Creates a new instance of DieHash
     *
     * @param random
     */
    public DieHash(Random random) {
        this(random, 4);
    }

    /**
     * Creates a new instance of DieHash
     */
    public DieHash() {
        this(new MyRandom());
    }

    /* (non-Javadoc)
     * @see math.hash.IntHashFunction#hash(int)
     */
    public int hash(int value) {
        // mask keeps the low noBits bits; for noBits = 32, (1L << 32) - 1 cast to int is -1, i.e.
        // all bits.
        int hashValue = 0, i = -1, mask = (int) ((1L << noBits) - 1);

        // Consults the functions in order until one yields a nonzero masked value or the last one
        // is reached.
        do {
            hashValue = hashFunctions.get(++i).hash(value) & mask;
        } while ((hashValue == 0) && (i < (hashFunctions.size() - 1)));

        // All outputs zero: returns the total bit count, hashFunctions.size() * noBits.
        if (hashValue == 0)
            return (i + 1) * noBits;
        else {
            // Leading zeros inside the noBits window plus the bits of earlier functions; e.g.
            // noBits = 4, i = 1, hashValue = 0b0010: 30 - 28 + 4 = 6.
            return Integer.numberOfLeadingZeros(hashValue) - (32 - noBits) + i * noBits;
        }
    }

    /* (non-Javadoc)
     * @see math.hash.IntHashFunction#getRange()
     */
    public int getRange() {
        return hashFunctions.size() * noBits;
    }

    /* (non-Javadoc)
      * @see java.lang.Object#equals(java.lang.Object)
      */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DieHash) {
            DieHash other = (DieHash) obj;
            if (hashFunctions.equals(other.hashFunctions) && noBits == other.noBits)
                return true;
        }
        // Falls back to identity comparison.
        return super.equals(obj);
    }

    /**
     * a simple test
     *
     * @param args
     */
    public static void main(String args[]) {
        List<IntHashFunction> l = new ArrayList<IntHashFunction>();
        l.add(new IntModHash(16));
        l.add(new IntModHash(16));
        // Two 4-bit functions, so results lie in 0..8 with roughly halving counts.
        DieHash test = new DieHash(l, 4);

        Map<Integer, Integer> result = new TreeMap<Integer, Integer>();
        Integer count;
        Timer t = new Timer();
        int runs = 1000000;
        t.start();

        for (int i = 1; i <= runs; i++) {
            int value = test.hash(i);
            if ((count = result.get(value)) == null)
                count = 1;
            else
                ++count;
            result.put(value, count);
        }

        t.stop();
        System.out.println("hashs per second: " + (int) (1000d / (t.getElapsedTime() / (runs * 1d))));
        for (Map.Entry<Integer, Integer> e : result.entrySet())
            System.out.println(e.getKey() + " -> " + e.getValue());
    }

}
