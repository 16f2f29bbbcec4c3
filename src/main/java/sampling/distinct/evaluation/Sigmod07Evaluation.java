/*
 * Prints rows of D, repetition, k and Uk, where Uk is the k-th smallest of D values from
 * nextDouble. D values are drawn 1000 times for each of the two D settings.
 */
package sampling.distinct.evaluation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import math.random.MyRandom;

/**
 * Evaluation module to reproduce results from Sigmod 07 paper.
 */
public class Sigmod07Evaluation {

    public static void main(String[] args) {

        MyRandom random = new MyRandom();
        int R = 1000;
        int[] D = { 100000, 1000000 };
        int[] K = { 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096, 8192 };

        System.out.println("# D\ti\tk\tUk");
        List<Double> values;
        for (int d : D) {
            values = new ArrayList<>(d);

            for (int r = 0; r < R; r++) {

                values.clear();
                for (int j = 0; j < d; j++) {
                    values.add(random.nextDouble());
                }
                Collections.sort(values);

                for (int k : K) {

                    // After sorting, index k-1 holds the k-th smallest value; the largest k, 8192,
                    // is below both D values, so the index is valid.
                    System.out.println(d + "\t" + r + "\t" + k + "\t" + values.get(k - 1));

                }

            }

        }
    }

}
