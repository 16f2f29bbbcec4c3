/*
 * A java.util.Random whose inherited methods, such as nextInt and nextDouble, draw their bits from
 * a Mersenne Twister. getInstance lazily creates one shared instance.
 */
package math.random;

import cern.jet.random.engine.MersenneTwister;

import java.util.Random;

public class MyRandom extends Random {
	private static final long serialVersionUID = -6094704869075394912L;

	private static MyRandom theInstance = null;

    private MersenneTwister mt;
    
    public MyRandom() {
        super();
    }
    
    public MyRandom(int seed) {
        super(seed);
    }
    
    public static MyRandom getInstance() {
        if (theInstance == null) {
            theInstance = new MyRandom();
        }
        return theInstance;
    }

    /**
     * Random's constructors call this method, which is how mt gets created. Only the low 32 bits
     * of the seed are kept.
     */
    public void setSeed(long seed) {
        mt = new MersenneTwister((int)seed);
    }
    
    public int getSeed() {
        throw new UnsupportedOperationException();
    }

    /**
     * Keeps only the low bits of one twister word.
     */
    protected synchronized int next(int bits) {
        return mt.nextInt() & (int)((1L << bits) - 1);
    }
    
    public MersenneTwister getMersenneTwister() {
        return mt;
    }
}
