package sampling.weighted;

import data.type.IntegerValue;
import data.type.Tuple;
import data.type.WeightedTuple;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import math.random.MyRandom;

import sampling.AbstractSampleImpl;

/**
 * Weighted sampling without replacement with unequal probability. The main idea is to update the probabilities of
 * all currently stored tuples when a new tuple enters.
 */

public class ChaoSampling extends AbstractSampleImpl {
    private int k = 0; // number of all tuples seen so far
    private List<WeightedTuple> Ak; // tuples with inclusion probability 1, size between 0 and n
    private List<WeightedTuple> Bk; // all tuples with inclusion probability < 1, not yet updated, size between 0 and n
    private List<WeightedTuple> Ck; // all tuples with inclusion probability < 1 and at least one updated, size between 0 and n
    private MyRandom random;
    private int n;
    /**
     * Running total of every weight added, including skipped tuples. It only grows, so each stored
     * tuple's ratio w/sumWeights*n can only fall.
     */
    private double sumWeights = 0.0; // SigmaN

    public ChaoSampling(int n) {
        this.n = n;
        random = new MyRandom();
        Ak = new LinkedList<WeightedTuple>();
        Bk = new LinkedList<WeightedTuple>();
        Ck = new LinkedList<WeightedTuple>();
    }

    public void add(WeightedTuple tuple) {

        final double currentWeight = tuple.getWeight();
        sumWeights += currentWeight;
        k++;
        // Example: with n=2 and weights 1, 2, 3 so far, Wk = 3/6*2 = 1.0, so the third tuple is
        // always taken in.
        double Wk = currentWeight / sumWeights * n; // somehow like a probability

        // 1) Move all tuples of the old buffer B to C and clear B
        if (!Bk.isEmpty()) {
            // B must be emptied before step 2 refills it, so that B holds only tuples that dropped
            // out of A in this call.
            Ck.addAll(Bk);
            Bk.clear();
        }

        // 2) Move all tuples with probability < 1 from A to B
        if (!Ak.isEmpty()) {
            for (Iterator<WeightedTuple> it = Ak.iterator(); it.hasNext(); ) {
                WeightedTuple t = it.next();
                // Nothing moves back into A, since this ratio never rises again.
                if (t.getWeight() / sumWeights * n < 1) {
                    it.remove();
                    Bk.add(t);
                }
            }
        }

        // 3) Insert the new tuple
        if (k <= n) { // first n tuples always in the sample
            if (Wk >= 1) {
                Ak.add(tuple);
            } else {
                Ck.add(tuple);
            }
        } else { // k > n
            // replace an old tuple inside the sample with this new one
            if (random.nextDouble() <= Wk) {
                if (!Bk.isEmpty()) {
                    // The order of B decides which tuple the running draw m reaches first.
                    Collections.sort(Bk); // uses WeightedTuple.compareTo()
                    double m = random.nextDouble();
                    for (WeightedTuple t : Bk) {
                        double weight = t.getWeight();
                        if (1 / Wk - weight / currentWeight > m) {
                            // Returning right after the removal keeps the for-each iterator from
                            // being used on the modified list.
                            Bk.remove(t);
                            if (Wk >= 1) {
                                Ak.add(tuple);
                            } else {
                                Ck.add(tuple);
                            }
                            return;
                        }
                        m -= 1 / Wk - weight / currentWeight;
                    }
                }
                // if we are in this line, there was no tuple to be replaced in Bt, we have to range in Ct
                Ck.remove(random.nextInt(Ck.size()));
                if (Wk >= 1) {
                    Ak.add(tuple);
                } else {
                    Ck.add(tuple);
                }
            } // else tuple is skipped
        }
    }

    @Override
    public boolean contains(Tuple tuple) {
        return Ak.contains(tuple) || Bk.contains(tuple) || Ck.contains(tuple);
    }

    @Override
    public void print() {
        System.out.println(getSample());
    }

    @Override
    public void clear() {
        Ak.clear();
        Bk.clear();
        Ck.clear();
        // n and the random source are kept; only the stream state is reset.
        k = 0;
        sumWeights = 0.0;
    }

    @Override
    public Collection<Tuple> getSample() {
        ArrayList<Tuple> l = new ArrayList<Tuple>();
        l.addAll(Ak);
        l.addAll(Bk);
        l.addAll(Ck);
        return l;
    }


    public static void main(String[] args) {
        // test for not too big data
        Map<List<Tuple>, Integer> result = new HashMap<List<Tuple>, Integer>();
        ChaoSampling sample = new ChaoSampling(2);
        for (int i = 1; i <= 10000; i++) {
            sample.add(new WeightedTuple(1.0, new IntegerValue(1)));
            sample.add(new WeightedTuple(2.0, new IntegerValue(2)));
            sample.add(new WeightedTuple(3.0, new IntegerValue(3)));
            sample.add(new WeightedTuple(4.0, new IntegerValue(4)));
            List<Tuple> tuples = new ArrayList<Tuple>(sample.getSample());
            // Sorting makes the same set of tuples map to the same key whatever the list order.
            Collections.sort(tuples);
            Integer count = result.get(tuples);
            if (count == null) {
                count = 1;
            } else {
                count++;
            }
            result.put(tuples, count);
            sample.clear();
        }
        for (Map.Entry<List<Tuple>, Integer> e : result.entrySet()) {
            System.out.println(e.getKey() + " -> " + e.getValue());
        }
    }
}
