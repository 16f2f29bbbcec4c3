/*
 * Keeps a fixed-size bit set and a list of integer hash functions. put sets one bit per function,
 * and hasKey reports a key as present only if all of those bits are set. By default the hash
 * functions are IntMultHash instances built from a fixed table of seeds, so two filters with the
 * same function count get equal functions. isSuperSet depends on this, because it only compares
 * bit sets when the function lists are equal.
 */
package math.hash;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import math.random.MyRandom;

public class BloomFilter implements Cloneable {

    private static final int NUM_FUNCTIONS_MAX = 20;
    /**
     * Holds one seed per possible hash function; a function count above 20 runs past this table in
     * generateRandomHashFunctions.
     */
    protected static final int[] seeds = new int[NUM_FUNCTIONS_MAX];

    protected MyBitSet keys;
    protected int numFunctions;
    protected List<IntHashFunction> hashFunctions;

    static {
        // use constant seeds to have always the same generator
        Random seedGen = new MyRandom(-1384573471);
        for (int i = 0; i < seeds.length; i++) {
            seeds[i] = seedGen.nextInt() | 1;
        }
    }

    public BloomFilter() {
        this(8 * 128, 4);
    }

    public BloomFilter(int numKeys, double errorRate) {
        this(numKeys, getOptimalNumFunctions(numKeys, errorRate));
    }

    public static int getOptimalNumFunctions(int numKeys, int numElements) {
        // Uses k = ln2 * m / n. For example, m=1024 bits and n=100 elements gives 0.693 * 10.24 ≈
        // 7.1, so k=7; any result below 1 is raised to 1.
        double k = Math.log(2d) * numKeys / numElements;
        if (k < 1.0d) {
            k = 1.0d;
        }
        return (int) Math.round(k);
    }

    public static int getOptimalNumFunctions(int numKeys, double errorRate) {
        int highest_n = 0;
        int best_k = 1;
        double log_const = Math.log(1d - (1d / numKeys));
        for (int k = 1; k <= NUM_FUNCTIONS_MAX; k++) {
            // For each k from 1 to 20 this estimates how many elements fit under errorRate with
            // numKeys bits, and it keeps the first k with the largest capacity.
            int n = (int) (Math.log(1 - Math.pow(errorRate, 1d / k)) / ((double) k * log_const));
            if (n > highest_n) {
                highest_n = n;
                best_k = k;
            }
        }
        return best_k;
    }

    public static int getMaxElements(int numKeys, int numFunctions, double errorRate) {
        int m = numKeys;
        double p = errorRate;
        int k = numFunctions;
        int n = (int) (Math.log(1 - Math.pow(p, 1d / k)) / ((double) k * Math.log(1 - (1d / m))));
        return n;
    }

    public BloomFilter(int numKeys) {
        this(numKeys, 4);
    }

    public BloomFilter(int numKeys, int numHashFunctions) {
        this(numKeys, generateRandomHashFunctions(numHashFunctions));
    }

    protected static List<IntHashFunction> generateRandomHashFunctions(int numFunctions) {
        List<IntHashFunction> hashFunctions = new ArrayList<IntHashFunction>(numFunctions);
        for (int i = 0; i < numFunctions; i++) {
            // Seeding from the fixed table makes function i identical across filters, which allows
            // equality in isSuperSet.
            Random random = new Random(seeds[i]);
            hashFunctions.add(new IntMultHash(random));
        }
        return hashFunctions;
    }

    public BloomFilter(int numKeys, List<IntHashFunction> hashFunctions) {
        // Requires the bit count to be a multiple of 64.
        if (numKeys % 64 != 0) {
            throw new IllegalArgumentException("Length of BloomFilter has to be a multiple of 64, given length: " + numKeys);
        }
        this.keys = new MyBitSet(numKeys);
        this.numFunctions = hashFunctions.size();
        this.hashFunctions = hashFunctions;
    }

    protected int getHash(int fnum, Object obj) {
        int hash = hashFunctions.get(fnum).hash(obj);
        // Clearing the sign bit and then reducing modulo the size yields a valid bit index. For
        // example, hash -5 becomes 2147483643, and modulo 1024 that is 1019.
        hash &= 0x7FFFFFFF;
        if (hash >= this.keys.size()) hash %= this.keys.size();
        return hash;
    }

    protected int getHash(int fnum, int original) {
        int hash = hashFunctions.get(fnum).hash(original);
        hash &= 0x7FFFFFFF;
        if (hash >= this.keys.size()) hash %= this.keys.size();
        return hash;
    }

    public boolean hasKey(Object obj) {
        boolean result = true;
        // The loop stops at the first clear bit, which proves the key was never put. True may be a
        // false positive.
        for (int i = 0; (i < numFunctions) && result; i++) {
            result &= keys.get(getHash(i, obj));
        }
        return result;
    }

    public void put(Object obj) {
        for (int i = 0; i < numFunctions; i++) {
            keys.set(getHash(i, obj));
        }
    }

    public void put(int key) {
        for (int i = 0; i < numFunctions; i++) {
            keys.set(getHash(i, key));
        }
    }

    public String toString() {
        // Produces the function count, the bit count, and then one 0 or 1 per bit.
        StringBuffer aux = new StringBuffer(numFunctions + ":" + keys.size() + ":");
        for (int i = 0; i < keys.size(); i++) {
            if (keys.get(i)) {
                aux.append("1");
            } else {
                aux.append("0");
            }
        }
        return aux.toString();
    }

    public Object clone() {
        // The copy gets a new list, but it holds the same hash function objects, so it stays
        // compatible with this filter in isSuperSet.
        BloomFilter copy = new BloomFilter(keys.size(), new ArrayList<IntHashFunction>(hashFunctions));
        for (int i = 0; i < keys.size(); i++) {
            if (keys.get(i)) {
                copy.keys.set(i);
            }
        }
        return copy;
    }

    public BloomFilter(String filter) {
        throw new UnsupportedOperationException("hash functions can not be recreated from String representation!");
    }

    public MyBitSet getKeys() {
        return this.keys;
    }

    public boolean isSuperSet(BloomFilter other) {
        // Filters with different hash functions map keys to different bits, so their bit sets
        // cannot be compared and the result is false.
        if (hashFunctions.equals(other.hashFunctions))
            return getKeys().contains(other.keys);
        else
            return false;
    }

    protected static final boolean USE_SAME_SEEDS = true;

    public int size() {
        return keys.size();
    }
}
