package sampling.weighted;

import data.type.IntegerValue;
import data.type.Tuple;
import data.type.WeightedTuple;

import evaluation.Timer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import math.random.MyRandom;

import sampling.AbstractSampleImpl;

/**
 * Algorithm to create a sample with a given inclusion probability (marginal probability) for each element with the
 * criteria of maximum entropy.
 * The sample is computed at "compute(List)" over the whole population at once.
 */
public class MaxEntropySample extends AbstractSampleImpl {

    private List<WeightedTuple> sample;
    private int sampleSize;
    private MyRandom random;

    public MaxEntropySample(int sampleSize) {
        this.sampleSize = sampleSize;
        sample = new ArrayList<WeightedTuple>(sampleSize);
        random = new MyRandom();
    }

    /**
     * Create a sample out of the given values
     *
     * @param tuples List of tuples with marginal probabilities, could be unsorted
     */
    public void compute(List<WeightedTuple> tuples) {
        // check() runs before the clear, so invalid input throws and leaves the previous sample as
        // it was.
        check(tuples);
        sample.clear();

        // 1. Sort list according to weight and check the trivial cases with weight=0 and weight=1
        List<WeightedTuple> myTuples = preprocess(tuples);
        if (sampleSize - sample.size() <= 0) {
            return; // the weight-1 tuples already fill the whole sample
        }

        // 2. Compute the weights together to their respective marginal probabilities p_i
        System.out.print("Computing Weights");
        // sample.size() now counts the weight-1 tuples that preprocess already added, so only the
        // remaining slots are drawn.
        List<Double> weights = computeWeights(myTuples, sampleSize - sample.size());
        System.out.println();

        // 3. Compute the sample
        System.out.print("Computing Sample");
        computeSample(myTuples, weights, sampleSize - sample.size());
        System.out.println();
    }

    private void check(List<WeightedTuple> tuples) {
        double sum = 0;
        for (WeightedTuple t : tuples) {
            double pi = t.getWeight();
            if (pi < 0 || pi > 1) {
                // The bounds 0 and 1 themselves are accepted; preprocess handles them as the
                // trivial cases.
                throw new IllegalArgumentException("Each marginal probability has to be in (0,1)");
            }
            sum += pi;
        }
        // The tolerance grows with n: for n=50 the sum must lie within 50 ± 0.005.
        double TOLERANCE = sampleSize * 1e-4;
        if (sum - TOLERANCE > sampleSize || sum + TOLERANCE < sampleSize) {
            throw new IllegalArgumentException("The sum of all marginal probabilities has to be equal to n=" + sampleSize + " (but it is " + sum + ")");
        }
    }

    /**
     * Basic criteria:
     * (1) All samples with p_i=1 are in the sample
     * (2) All samples with p_i~0 are not in the sample
     * Variables: Let $N$ denote the number of elements of $tuples$, and $n$ the size of the resulting sample
     *
     * @param tuples List of tuples with their (marginal) probabilities
     * @return List of tuples with a specific order such that:
     * (a) (WeightedTuple) tuples are sorted from smallest to largest
     * (b) (int) firstNonZero; first index i with weight p_i not zero
     * (c) (int) lastNonOne; last index i with weight p_i not one
     */
    private List<WeightedTuple> preprocess(List<WeightedTuple> tuples) {
        List<WeightedTuple> myTuples = new ArrayList<WeightedTuple>(tuples);

        Collections.sort(myTuples, new WeightedTuple.WeightComparator());  //(a)

        int firstNonZero = 0;
        // check() keeps the sum near sampleSize, so for a positive size some weight is nonzero and
        // this scan stops inside the list.
        while (myTuples.get(firstNonZero).getWeight() == 0) {      //(b)
            firstNonZero++;
        }

        int lastNonOne = tuples.size() - 1;
        while (lastNonOne >= 0 && myTuples.get(lastNonOne).getWeight() == 1) {    //(c)
            lastNonOne--;
        }

        // Trivial conditions are already added to the sample
        for (int i = lastNonOne + 1; i < myTuples.size(); i++) {
            sample.add(myTuples.get(i));
        }
        // This is a view of the sorted copy with zeros and ones dropped; the caller's list is not
        // touched.
        myTuples = myTuples.subList(firstNonZero, lastNonOne + 1);

        return myTuples;
    }

    /**
     * After preprocessing the weights sums up to the sample size
     *
     * @param tuples List of weights
     * @param n      sample size
     * @return List of computed weights
     */
    private List<Double> computeWeights(List<WeightedTuple> tuples, int n) {
        // Fixed-point iteration. Each weight except the last becomes its target p_i * R(n-1,
        // without last) / R(n-1, without i), and the last stays at its target as reference. The
        // loop stops once the largest relative change is at most 0.001.
        int N = tuples.size(); // N is the new size after preprocessing
        List<Double> weights = new ArrayList<Double>(N);
        for (int i = 0; i < N; i++) {
            weights.add(tuples.get(i).getWeight());
        }

        double maxDiff = 1;
        double oldMaxDiff = -1;
        while (maxDiff > 0.001) {
            System.out.print(".");
            // 1. tildeT_S = {TiS}_{1 <= i <= n-1}, with TiS = \sum_{j=0}^{N-2} a_j^i
            List<Double> TiS = new ArrayList<Double>(n - 1);
            for (int i = 1; i <= n - 1; i++) {
                double t = computeTiC(i, weights);
                assert t > 0 : t;
                TiS.add(t);
            }

            // 2. RnN-c
            double Rn1Nc = R(n - 1, N - 1, weights, TiS);
            assert Rn1Nc > 0;

            // 3. Improve weights
            List<Double> newWeights = new ArrayList<Double>(N);
            maxDiff = 0;
            for (int i = 0; i < weights.size() - 1; i++) {
                double Rn1ic = R(n - 1, i, weights, TiS);
                assert Rn1ic > 0 : Rn1ic;
                double oldWeight = (double) weights.get(i);
                assert oldWeight > 0 : oldWeight;
                double newWeight = tuples.get(i).getWeight() * Rn1Nc / Rn1ic;
                assert newWeight > 0 : newWeight;
                double diff = Math.abs((oldWeight / newWeight) - 1);
                if (diff > maxDiff)
                    maxDiff = diff;
                newWeights.add(newWeight);
            }
            newWeights.add(tuples.get(N - 1).getWeight());

            // 4. Check improvement
            if (oldMaxDiff != -1 && !(maxDiff < oldMaxDiff)) {
                System.out.print("!");
                // If the largest change did not shrink, the weights of the previous pass are
                // returned and newWeights is discarded.
                return weights; // we did not improve - abort (under the constraints that weights=0 and weights=1 are preprocessed)
            }
            weights = newWeights;
            oldMaxDiff = maxDiff;
        }

        return weights;
    }

    /**
     * Sum of weight^i; for example, weights 0.5 and 0.5 with i=2 give 0.5.
     */
    private double computeTiC(int i, List<Double> weights) {
        double result = 0;
        for (double weight : weights) {
            result += Math.pow(weight, i);
        }
        return result;
    }

    /**
     * Add (x+1)-th element to a sample of size x
     *
     * @param x       size of the sample without the new entry
     * @param Cc      index of the new element, thus for a population of size N, Cc is in [0,N-1]
     * @param weights List of size N with the normalized weights of the elements (input)
     * @param TiS     List of size n-1 with TiS[j] = sum_{s \in S^x} s_i ^ (j+1)
     * @return R(x,C-{c})
     */
    private double R(int x, int Cc, List<Double> weights, List<Double> TiS) {
        // Faster method
        List<Double> TiC = new ArrayList<Double>(x);
        // Power sums without element Cc come from subtracting its powers from the full sums; TiS
        // needs at least x entries.
        double weightCc = weights.get(Cc).doubleValue();
        for (int i = 0; i < x; i++) {
            double t = TiS.get(i).doubleValue() - Math.pow(weightCc, i + 1);
            assert t > 0 : t;
            TiC.add(t);
        }

        // Rhat = R^x_C
        List<Double> RiC = new ArrayList<Double>(x); // RiC = R_C^i
        // fill R up to R^x_C
        RiC.add(1D); // R_C^0
        // Newton's identities: R^k = (1/k) * sum over i=1..k of (-1)^(i+1) T_i R^(k-i), the sum of
        // products over all k-subsets. For weights a, b: R^1 = a+b and R^2 = ((a+b)^2 -
        // (a^2+b^2))/2 = ab. A positive result is asserted at every step.
        for (int k = 1; k <= x; k++) {
            double Rtemp = 0;
            for (int i = 1; i <= k; i++) {
                if (i % 2 == 1)
                    Rtemp += TiC.get(i - 1) * RiC.get(k - i);
                else
                    Rtemp -= TiC.get(i - 1) * RiC.get(k - i);
            }
            Rtemp /= k;
            assert Rtemp > 0 : Rtemp;
            RiC.add(Rtemp);
        }
        return RiC.get(x);
    }

    /**
     * Naive way to compute R. Possibly stack overflow for great x, C.size() > 20
     */
    private double Rnaive(int x, List<Double> C) {
        // Sums C[i] times the same sum over the elements after i, for each first choice i.
        // Recursion depth is x, and 0 is returned when fewer than x elements remain.
        if (x == 0)
            return 1;
        if (x > C.size()) // dirty hack. careful if C.size() changes during run-time
            return 0; // TODO positive infinity???
        double result = 0;
        for (int i = 0; i <= C.size() - x; i++) {
            List<Double> sub = C.subList(i + 1, C.size());
            result += C.get(i) * Rnaive(x - 1, sub);
        }
        assert result > 0 : result;
        return result;
    }

    /**
     * Faster way to compute R
     */
    private double R(int x, List<Double> C) {
        // Same recursion as R(int, int, List, List), with the power sums taken directly from C.
        List<Double> TiC = new ArrayList<Double>(x);
        for (int i = 0; i < x; i++) {
            double t = 0;
            for (double w : C) {
                t += Math.pow(w, i + 1);
            }
            assert t > 0 : t;
            TiC.add(t);
        }

        // Rhat = R^x_C
        List<Double> RiC = new ArrayList<Double>(x); // RiC = R_C^i
        // fill R up to R^x_C
        RiC.add(1D); // R_C^0
        for (int k = 1; k <= x; k++) {
            double Rtemp = 0;
            for (int i = 1; i <= k; i++) {
                if (i % 2 == 1)
                    Rtemp += TiC.get(i - 1) * RiC.get(k - i);
                else
                    Rtemp -= TiC.get(i - 1) * RiC.get(k - i);
            }
            Rtemp /= k;
            assert Rtemp > 0 : Rtemp;
            RiC.add(Rtemp);
        }
        return RiC.get(x);
    }

    /**
     * Draws n tuples one at a time; after each draw the selection probabilities are recomputed
     * given the tuples already chosen.
     */
    private void computeSample(List<WeightedTuple> tuples, List<Double> weights, int n) {
        double P1Sum = 0;
        int N = tuples.size();
        List<Double> P1 = new ArrayList<Double>(N);
        for (int i = 0; i < N; i++) {
            // p_i/n sums to 1 because the remaining targets sum to n. For example, targets 0.5,
            // 0.5, 1.0 with n=2 give 0.25, 0.25, 0.5.
            double p1 = tuples.get(i).getWeight() / n;
            P1.add(p1);
            P1Sum += p1;
        }
        int index = selectTuple(P1, P1Sum);
        sample.add(tuples.get(index));
        System.out.print(".");
        for (int k = 1; k < n; k++) {
            List<Double> newP1 = new ArrayList<Double>(N);
            double newP1Sum = P1inc(newP1, P1, weights, index, N, n, k, P1Sum);

            // check for negativity
            if (newP1Sum < 0.95 || newP1Sum > 1.05) {
                newP1.clear();
                newP1Sum = P1(newP1, P1, weights, index, N, n, k, P1Sum);
                System.out.print("!" + newP1Sum);
            } else {
                System.out.print(".");
            }
            P1 = newP1;
            P1Sum = newP1Sum;

            index = selectTuple(P1, P1Sum);
            sample.add(tuples.get(index));
        }
    }

    /**
     * Compute the P1s for the next iteration of the maxent-sample algorithm (increasing from k to k+1 sample-size)
     * <p/>
     * When finished, newP1 contains for each tuple the actual inclusion probability up to sample size k+1, and
     * the return value is the sum of all inclusion probabilities up to sample size k+1
     *
     * @param newP1  (To be computed) New inclusion probabilities for sample size k+1
     * @param P1     Old inclusion probabilities up to sample size k
     * @param weight List with the weights for all tuples
     * @param ik     Last index inside the sample
     * @param N      Number of tuples to be considered
     * @param n      Sample size at the end
     * @param k      current sample size up to here
     * @param P1sum  = \sum_{i=1}^N P1[i]
     * @return newP1sum = \sum_{i=1}^N newP1[i]
     */
    private double P1inc(List<Double> newP1, List<Double> P1, List<Double> weight, int ik, int N, int n, int k, double P1sum) {

        final double wik = weight.get(ik).doubleValue(); // sample before has size k (last new sample inserted is newSample[ik])
        final double p1ik = P1.get(ik).doubleValue();
        final double nk = (double) (n - k);
        final double nkp1ik = nk * p1ik;
        double newP1TotalSum = 0;

        int firstIndexEqualWeight = -1;
        int noEqualWeight = 0;
        for (int j = 0; j < N; j++) {
            final double p1j = P1.get(j).doubleValue();
            final double wj = weight.get(j).doubleValue();
            double p1;
            // The just-chosen index and every zero entry stay zero, so no tuple is drawn twice.
            if (p1j == 0 || j == ik) {
                p1 = 0;
            } else {
                if (wik == wj) {
                    p1 = 0;
                    if (firstIndexEqualWeight == -1) firstIndexEqualWeight = j;
                    noEqualWeight++;
                } else {
                    // This divides by wik - wj, which is why equal weights are handled separately
                    // below.
                    p1 = (wik * p1j - wj * p1ik) / ((wik - wj) * nkp1ik);
                }
            }

            if (p1 < 0) {
                return -1;
            }

            newP1.add(p1);
            newP1TotalSum += p1;

        }

        // Just divide the difference equally among those resources with equal weight
        if (noEqualWeight > 0) {
            // Entries skipped above receive equal shares of P1sum minus the sum computed so far.
            double newP1equalWeight = (P1sum - newP1TotalSum) / noEqualWeight;
            for (int j = firstIndexEqualWeight; noEqualWeight > 0; j++) {
                if (j != ik && P1.get(j) != 0) {
                    newP1.set(j, newP1equalWeight);
                    newP1TotalSum += newP1equalWeight;
                    noEqualWeight--;
                }
            }
        }

        return newP1TotalSum;
    }

    /**
     * Compute the P1s for the next iteration of the maxent-sample algorithm (increasing from k to k+1 sample-size)
     * <p/>
     * When finished, newP1 contains for each tuple the actual inclusion probability up to sample size k+1, and
     * the return value is the sum of all inclusion probabilities up to sample size k+1
     *
     * @param newP1      (To be computed) New inclusion probabilities for sample size k+1
     * @param P1         Old inclusion probabilities up to sample size k
     * @param weights    List with the weights for all tuples
     * @param ik         Last index inside the sample
     * @param N          Number of tuples to be considered
     * @param n          Sample size at the end
     * @param k          current sample size up to here
     * @param totalOldP1 Sum of P1 for each i over j
     * @return totalNewP1 Sum of newP1 for each i over j
     */
    private double P1(List<Double> newP1, List<Double> P1, List<Double> weights, int ik, int N, int n, int k, double totalOldP1) {

        // Init: Ak-{ik}
        List<Double> Ak = new ArrayList<Double>(N);
        for (int i = 0; i < N; i++) {
            if (P1.get(i).doubleValue() != 0 && i != ik) {
                Ak.add(weights.get(i));
            }
        }

        // Naive version of the algorithm
        final double p1div = R(n - k, Ak) * (n - k);
        double newP1Sum = 0;
        Timer t = new Timer();
        for (int j = 0; j < N; j++) {
            final double p1j = P1.get(j).doubleValue();
            final double wj = weights.get(j).doubleValue();
            double p1;
            if (p1j == 0 || j == ik) {
                p1 = 0;
            } else {
                // List.remove(Object) takes out one equal Double. Re-adding it at the end changes
                // only the order, which R ignores because it uses power sums.
                Ak.remove(wj);
                t.resume();
                p1 = weights.get(j).doubleValue() * R(n - k - 1, Ak) / p1div;
                t.stop();
                Ak.add(wj);
            }
            assert p1 >= 0 : p1;
            newP1.add(p1);
            newP1Sum += p1;
        }
        return newP1Sum;
    }

    /**
     * Roulette wheel selection
     *
     * @param P1       Inclusion probabilities with sample size k+1
     * @param totalSum = \sum_{i=1}^N P[i]
     * @return new index to be added to the sample
     */
    private int selectTuple(List<Double> P1, double totalSum) {
        if (totalSum < 0) throw new IllegalArgumentException();
        double actSum = 0;
        int i = -1;
        // Roulette walk: z is uniform in [0, totalSum), and the first index whose running sum
        // reaches z wins.
        double z = random.nextDouble() * totalSum;
        while (actSum < z) {
            i++;
            double p1 = P1.get(i).doubleValue();
            actSum += p1;
        }
        return i;
    }

    @Override
    public boolean contains(Tuple tuple) {
        return sample.contains(tuple);
    }

    @Override
    public void print() {
        System.out.println(sample);
    }

    /**
     * Get the tuples in the sample
     */
    public Collection<WeightedTuple> getWeightedSample() {
        // Returns the internal list itself; the next compute() clears and refills it.
        return sample;
    }

    public static void main(String[] args) {
        bigSampleTest();
    }

    private static void bigSampleTest() {
        int N = 200;
        int n = 50;
        Random random = new MyRandom();

        System.out.println("Computing population...");
        List<Double> weights = new ArrayList<Double>(N);
        double sum = 0;
        double w;
        for (int i = 0; i < N; i++) {
            w = random.nextDouble();
            weights.add(w);
            sum += w;
        }
        // Scales the random weights so they sum to n, as check() requires.
        double factor = n / sum;

        List<WeightedTuple> population = new ArrayList<WeightedTuple>(N);
        WeightedTuple t;
        for (int i = 0; i < N; i++) {
            t = new WeightedTuple(weights.get(i) * factor, new IntegerValue(i));
            population.add(t);
        }
        weights = null;

        System.out.println("Computing sample...");
        MaxEntropySample s = new MaxEntropySample(n);
        Timer t2 = new Timer();
        t2.start();
        s.compute(population);
        t2.stop();
        System.out.println(t2);
    }

    private static void exampleFromPaper() {
        // The targets 0.1, 0.4, 0.8 and 0.7 sum to 2, matching sample size 2. Prints each sorted
        // pair with its count and relative frequency over 10000 runs.
        int rep = 10000;
        List<WeightedTuple> tuples = new ArrayList<WeightedTuple>(4);
        tuples.add(new WeightedTuple(0.1, new IntegerValue(1)));
        tuples.add(new WeightedTuple(0.4, new IntegerValue(2)));
        tuples.add(new WeightedTuple(0.8, new IntegerValue(4)));
        tuples.add(new WeightedTuple(0.7, new IntegerValue(3)));
        Map<Collection<WeightedTuple>, Integer> counts = new HashMap<Collection<WeightedTuple>, Integer>();
        MaxEntropySample s;
        for (int i = 0; i < rep; i++) {
            s = new MaxEntropySample(2);
            s.compute(tuples);
            List<WeightedTuple> sample = new ArrayList<WeightedTuple>(2);
            sample.addAll(s.getWeightedSample());
            Collections.sort(sample);
            Integer c = counts.get(sample);
            if (c == null) {
                counts.put(sample, 1);
            } else {
                counts.put(sample, c + 1);
            }
        }
        for (Map.Entry<Collection<WeightedTuple>, Integer> e : counts.entrySet()) {
            System.out.println(e.getKey() + "\t" + e.getValue() + "\t" + (double) e.getValue() / rep);
        }
    }

}
