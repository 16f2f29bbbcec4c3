package math.hash;

import evaluation.Timer;

import java.util.Random;

import math.random.MyRandom;

/**
 * This class seeds a random generator with the key in order to simulate
 * a hash function
 */
public class IntRngHash extends AbstractIntHashFunction {

    /**
     * One generator per instance, reseeded on every call, so calls must not overlap across
     * threads.
     */
    private Random rng = new MyRandom();

    /**
     * @see math.hash.IntHashFunction#hash(int)
     */
    public int hash(int i) {
        // Same key gives same seed and thus the same output.
        rng.setSeed(i);
        return rng.nextInt();
    }

    /**
     * @see math.hash.IntHashFunction#getRange()
     */
    public int getRange() {
        return -1;
    }

    /**
     * a simple test
     *
     * @param args
     */
    public static void main(String args[]) {
        int runs = 100000;
        Timer timer = new Timer();
        IntHashFunction test = new IntRngHash();
        timer.start();
        for (int i = 1; i <= runs; i++) {
            test.hash(i);
        }
        timer.stop();
        System.out.println("hashs per second: " + (int) (1000d / (timer.getElapsedTime() / (runs * 1d))));
    }

}
