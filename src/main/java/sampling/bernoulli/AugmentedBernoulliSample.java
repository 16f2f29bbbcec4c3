/*
 * Maintains a Bernoulli sample at rate q that survives deletions by keeping two counts per sampled
 * tuple: X, its copies in the sample, and Y, its arrivals counted from the first accepted one on.
 * add updates both counts from a geometric skip counter, remove undoes one arrival while keeping X
 * consistent, and subsample lowers the rate in place. Every stored entry keeps 1 <= X <= Y, which
 * remove and subsample rely on.
 */
package sampling.bernoulli;

import cern.jet.random.Distributions;

import data.iterator.TupleIteratorMetaData;
import data.type.Tuple;
import data.type.TupleFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import math.MathTools;
import math.random.MyRandom;
import math.random.RandomNumberGenerator;

import sampling.CompressedUniformSample;
import sampling.TupleCounter;

/**
 * Constant uniform sampling with deletion awareness.
 *
 * We do not need to recompute a qnew parameter in the subsample method, but
 * just use the given qnew for each subsampling request.
 */
public class AugmentedBernoulliSample extends CompressedUniformSample {

    protected double q;
    protected int skip;

    public AugmentedBernoulliSample(TupleIteratorMetaData metadata, double q) {
        super(metadata, new MyRandom());

        this.q = q;
        // skip is the number of upcoming tuples to pass over before the next acceptance; Colt's
        // nextGeometric counts failures before a success, so each tuple is accepted independently
        // with chance q.
        skip = Distributions.nextGeometric(q, random.getMersenneTwister());

        this.sample = new HashMap<Tuple, TupleCounter>();
    }

    public AugmentedBernoulliSample(double q) {
        this(null, q);
    }

    @Override
    public void add(Tuple tuple) {
        count++;

        boolean accepted;

        if (skip == 0) {
            accepted = true;

            // advance to the next tuple to accept
            skip = Distributions.nextGeometric(q, random.getMersenneTwister());
        } else {
            accepted = false;

            skip--;
        }

        // A present tuple gains an arrival in Y on every call and a copy in X only when accepted;
        // an absent tuple gets an entry only if accepted, so Y starts at a sampled arrival.
        AugmentedTupleCounter c = (AugmentedTupleCounter)sample.get(tuple);
        if (c != null) {
            if (accepted) {
                c.incX();
            }
            c.incY();
        } else if (accepted) {
            sample.put(tuple, new AugmentedTupleCounter(1, 1));
        }
    }

    @Override
    public void remove(Tuple tuple) {
        count--;

        AugmentedTupleCounter c = (AugmentedTupleCounter)sample.get(tuple);
        if (c != null) {
            // With Y = 1 the only tracked arrival is the sampled one itself, so the whole entry
            // goes.
            if (c.getY() == 1) {
                sample.remove(tuple);
            } else {
                // The first tracked arrival is known to be sampled, leaving X-1 sampled among the
                // other Y-1; deleting one of those uniformly drops X with chance (X-1)/(Y-1), e.g.
                // 1/4 for X=2, Y=5. The chance is 0 for X=1 and 1 for X=Y.
                if (random.nextDouble() < (c.getX() - 1.0) / (c.getY() - 1.0)) {
                    c.decX();
                }
                c.decY();
            }
        }
    }

    @Override
    public void clear() {
        // q and the pending skip keep their values.
        this.count = 0;

        sample.clear();
    }

    @Override
    public boolean contains(Tuple tuple) {
        return sample.containsKey(tuple);
    }

    private void subsample(double qprime) {
        // qs is the chance that a copy sampled at q stays at qprime, e.g. 0.08/0.1 = 0.8.
        if (qprime > q) {
            throw new IllegalArgumentException();
        }

        double qs = qprime / q;
        AugmentedTupleCounter c;

        Iterator<Map.Entry<Tuple, TupleCounter>> it = sample.entrySet().iterator();
        while (it.hasNext()) {
            c = (AugmentedTupleCounter)it.next().getValue();

            // resample X_i
            if (c.getX() > 1) {
                // The X-1 copies beyond the first tracked arrival are thinned by redrawing their
                // number with X-1 trials at chance qs.
                c.setX(RandomNumberGenerator.nextBinomial(c.getX() - 1, qs,
                        this.random));
            } else {
                c.setX(0);
            }
            // If the first tracked arrival survives, it still starts the window, so X regains it
            // and Y is unchanged; else an entry with no copies left is dropped, and otherwise Y
            // loses that arrival plus the unsampled ones before the next sampled one.
            if (random.nextDouble() < qs) {
                c.incX();
                continue;
            } else if (c.getX() == 0) {
                it.remove();
                continue;
            }

            // update Y_i
            c.setY(c.getY() - 1 - skip(c.getX(), c.getY() - 1));
        }

        q = qprime;
    }

    private int skip(int X, int Y) {
        int c = 0;
        // After c unsampled arrivals, the next of the Y remaining is sampled with chance X/(Y-c),
        // which reaches 1 at c = Y-X; for X=1, Y=3 the chances run 1/3, 1/2, 1.
        while (!(random.nextDouble() < X / (double)(Y - c))) {
            c++;
        }

        return c;
    }

    @Override
    public double estimateDistinctValues() {
        double result = 0.0;
        AugmentedTupleCounter c;
        for (TupleCounter counter : sample.values()) {
            c = (AugmentedTupleCounter)counter;

            // A single tracked arrival weighs 1/q and any other entry 1: with q = 0.1 and Y values
            // 1, 4, 1 the estimate is 10 + 1 + 10 = 21.
            if (c.getY() == 1) {
                result += 1.0 / q;
            } else {
                result += 1.0;
            }
        }

        return result;
    }

    /**
     * Inserts one tuple 10 times and deletes it 6 times per run, tallies each (X, Y) and prints it
     * beside runs*C(m-1,k-1)*q^k*(1-q)^(4-k), then repeats after subsampling to qnew.
     */
    public static void main(String[] args) {
        double q = 0.1;
        double qnew = 0.08;
        int runs = 10000;
        int noIns = 10;
        int noDel = 6;
        
        Integer[][] counts = new Integer[noIns+1][noIns+1];
        
        Tuple t = TupleFactory.getFixedSchemaTuple(1);
        
        System.out.println("SAMPLING\n--------");
        
        for (int i = 0; i <= noIns; i++) {
            for (int j = 0; j <= noIns; j++) {
                counts[i][j] = 0;
            }
        }
        
        // This phase reuses one sample through clear(), so the pending skip carries across runs.
        AugmentedBernoulliSample sample = new AugmentedBernoulliSample(q);
        
        for (int i = 0; i < runs; i++) {
            sample.clear();
            
            for (int j = 0; j < noIns; j++) {
                sample.add(t);
            }
            
            for (int j = 0; j < noDel; j++) {
                sample.remove(t);
            }
            
            AugmentedTupleCounter c = (AugmentedTupleCounter)sample.sample.get(t);
            
            if (c == null) {
                counts[0][0]++;
            } else {
                counts[c.getX()][c.getY()]++;
            }
        }
        
        for (int k = 0; k <= noIns - noDel; k++) {
            for (int m = 0; m <= noIns - noDel; m++) {
                // Pairs with X > Y, or with X = 0 and Y > 0, are never tallied, since an absent
                // tuple is counted at (0,0).
                if (m < k || (k == 0 && m > 0)) {
                    continue;
                }
                
                System.out.println("(" + k + "," + m + "): " + counts[k][m]
                        + "\t" + ((m <= 1) ? 1 :
                        MathTools.binomial(m - 1, k -1).doubleValue())
                        * Math.pow(q, k) * Math.pow(1 - q, noIns - noDel - k)
                        * runs);
            }
        }
        
        
        System.out.println("\nSUBSAMPLING\n-----------");
        
        for (int i = 0; i <= noIns; i++) {
            for (int j = 0; j <= noIns; j++) {
                counts[i][j] = 0;
            }
        }
        
        for (int i = 0; i < runs; i++) {
            sample = new AugmentedBernoulliSample(q);
            
            for (int j = 0; j < noIns; j++) {
                sample.add(t);
            }
            
            for (int j = 0; j < noDel; j++) {
                sample.remove(t);
            }
            
            sample.subsample(qnew);
            
            AugmentedTupleCounter c = (AugmentedTupleCounter)sample.sample.get(t);
            
            if (c == null) {
                counts[0][0]++;
            } else {
                counts[c.getX()][c.getY()]++;
            }
        }
        
        for (int k = 0; k <= noIns - noDel; k++) {
            for (int m = 0; m <= noIns - noDel; m++) {
                if (m < k || (k == 0 && m > 0)) {
                    continue;
                }
                
                System.out.println("(" + k + "," + m + "): " + counts[k][m]
                        + "\t" + ((m <= 1) ? 1 :
                        MathTools.binomial(m - 1, k -1).doubleValue())
                        * Math.pow(qnew, k) * Math.pow(1 - qnew, noIns - noDel - k)
                        * runs);
            }
        }
        
        System.out.println();
        int x;
        // Summing over Y compares the spread of X with a binomial over the 4 remaining arrivals at
        // rate qnew.
        for (int k = 0; k <= noIns - noDel; k++) {
            x = 0;
            for (int m = 0; m <= noIns - noDel; m++) {
                if (m < k || (k == 0 && m > 0)) {
                    continue;
                }
                
                x += counts[k][m];
            }
            
            System.out.println(k + ": " + x + "\t"
                + MathTools.binomial(noIns - noDel, k).doubleValue()
                * Math.pow(qnew, k) * Math.pow(1 - qnew, noIns - noDel - k)
                * runs);
        }
    }
}
