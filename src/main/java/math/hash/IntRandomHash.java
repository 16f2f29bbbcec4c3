package math.hash;

import java.util.HashMap;
import java.util.Map;

import math.random.MyRandom;

/**
 * this class does not really hash the given value but simply returns
 * the next value from a random number generator,
 * this class is useful for tests ONLY
 */
public class IntRandomHash implements IntHashFunction {

    /**
     * Remembers each key's value so repeated keys answer alike within one instance; the map grows
     * with every distinct key.
     */
    private Map<Object, Integer> hashValues = new HashMap<Object, Integer>();
    private MyRandom random;

    /**
     * Creates a new instance of IntRandomHash
     *
     * @param random
     */
    public IntRandomHash(MyRandom random) {
        this.random = random;
    }

    /**
     * Creates a new instance of IntRandomHash
     */
    public IntRandomHash() {
        this(MyRandom.getInstance());
    }

    /* (non-Javadoc)
     * @see math.hash.IntHashFunction#getRange()
     */
    public int getRange() {
        return -1;
    }

    /* (non-Javadoc)
     * @see math.hash.IntHashFunction#hash(int)
     */
    public int hash(int value) {
        // Boxing makes int and Integer keys share one entry.
        return hash(Integer.valueOf(value));
    }

    /* (non-Javadoc)
     * @see math.hash.IntHashFunction#hash(java.lang.Object)
     */
    public int hash(Object obj) {
        Integer h = hashValues.get(obj);
        if (h == null) {
            // Values depend on the generator state at first sight of a key, which a shared default
            // generator also advances.
            h = random.nextInt();
            hashValues.put(obj, h);
        }
        return h;
    }
}
