package math.hash;

import java.util.BitSet;

import math.random.MyRandom;

public class IntMinWiseHash extends AbstractIntHashFunction {

    private int n;
    BitSet[] masks;

    /**
     * @param n the hash range
     * @param random random number generator
     */
    public IntMinWiseHash(int n, MyRandom random) {
        // n must be a power of two, e.g. 8, giving log2n = 3 below.
        if(Integer.bitCount(n) != 1)
            throw new IllegalArgumentException("n must be a power of 2");
        this.n = n;

        // get log n
        int log2n = -1;
        while (n > 0) {
            n >>= 1;
            ++log2n;
        }
        initialize(log2n, random);
    }

    /**
     * @param n the hash range
     */
    public IntMinWiseHash(int n) {
        this(n, MyRandom.getInstance());
    }

    private void initialize(int log2n, MyRandom random) {
        // masks[i] covers N = n >> i positions with exactly N/2 of them set; for n = 8 the sizes
        // are 8, 4, 2.
        masks = new BitSet[log2n];
        for (int i = 0; i < log2n; ++i) {
            //$N = 2^{\log_2n-i}$
            int N = 1 << (log2n - i);
            masks[i] = new BitSet(N);
            int hits = 0;
            while (hits < N / 2) {
                //pos = some random position in {0, 1, ..., N-1}
                int pos = random.nextInt(N);
                //if pos is not set in masks[i] then set mask[i, pos] = 1 and hits++
                if (!masks[i].get(pos)) {
                    masks[i].set(pos);
                    hits++;
                }
            }
        }
    }

    public int getRange() {
        return n - 1;
    }

    public int hash(int key) {
        // Only keys in [0, n) are accepted.
        if(key < 0 || key >= n)
            throw new IllegalArgumentException("Invalid key (" + key + ")");
        int result = 0;
        int pos = key;
        int bit = n;
        // Each level sends set positions to the upper half and renumbers pos by rank within its
        // group, so the result is a permutation of [0, n).
        for (int i = 0; i < masks.length; ++i) {
            //l = number of ones up to position pos (including pos)
            int l = masks[i].get(0, pos + 1).cardinality();
            if (masks[i].get(pos)) {
                //set bit i in result to 1
                result |= (bit >> 1);
                pos = l - 1;
            } else {
                pos = pos - l;
            }
            bit >>= 1; //next bit
        }
        return result;
    }

    public static void main(String[] args) {
        IntMinWiseHash h = new IntMinWiseHash(8);
        System.out.println(h.hash(0));
        System.out.println(h.hash(1));
        System.out.println(h.hash(2));
        System.out.println(h.hash(3));
        System.out.println(h.hash(4));
        System.out.println(h.hash(5));
        System.out.println(h.hash(6));
        System.out.println(h.hash(7));
    }
}
