package sampling.weighted;

import data.iterator.TupleIteratorMetaData;
import data.type.IntegerValue;
import data.type.Tuple;
import data.type.WeightedTuple;

import exceptions.NotImplementedException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import math.MathTools;
import math.random.MyRandom;

import sampling.AbstractSampleImpl;

/**
 * Weighted sample of a fixed target size, intended for estimating SUM aggregates.
 * All tuples of the result query are added to this class.
 */
public class SumSample extends AbstractSampleImpl {

    /**
     * Counts every tuple passed to add(), stored or not; sumR is the total of their weights.
     */
    protected int N; // current population size
    protected int targetSize; // n, the static sample size
    protected List<WeightedTuple> sample;
    protected MyRandom random = new MyRandom();
    protected TupleIteratorMetaData metadata;
    protected double sumR;

    public SumSample(int targetSize) {
        this.targetSize = targetSize;
        sample = new ArrayList<WeightedTuple>(targetSize);
        sumR = 0;
        random = new MyRandom();
    }

    /**
     * @param t an tuple that may be added to the sample. a sample of a limited size is maintained internally
     */
    public void add(WeightedTuple t) {
        double wx = t.getWeight();
        if (sample.size() < targetSize) {
            sample.add(t);
        } else {
            // The newcomer's probability uses N+1 and a weight total that already includes it.
            double pi_x = pi(N + 1, targetSize, wx, sumR + wx);
            if (random.nextDouble() < pi_x) {
                throw new NotImplementedException();
            }
        }
        sumR += wx;
        N++;
    }

    /**
     * Add a whole collection!
     */
    public void addA(Collection<WeightedTuple> c) {
        for (WeightedTuple t : c) add(t);
    }


    /**
     * pi = ((n-1) + (N-n) * wi/w) / (N-1), so N must be at least 2. Example: N=3, n=2, wi=1, w=13
     * gives (1 + 1/13)/2 ≈ 0.538.
     */
    private static double pi(long N, int n, double wi, double w) {
        return ((double) (n - 1) + ((N - n) * wi / w)) / (N - 1);
    }

    @Override
    public boolean contains(Tuple tuple) {
        return false;
    }

    @Override
    public void print() {
        System.out.println(sample);
    }

    /**
     * Get the tuples in the sample
     */
    public Collection<WeightedTuple> getWeightedSample() {
        return sample;
    }

    public static void main(String[] args) {
        int rep = 500000;
        int n = 2;
        List<WeightedTuple> tuples = new ArrayList<WeightedTuple>();
        tuples.add(new WeightedTuple(1.0, new IntegerValue(1)));
        tuples.add(new WeightedTuple(2.0, new IntegerValue(2)));
        tuples.add(new WeightedTuple(10.0, new IntegerValue(3)));
        double totalSum = 0; // R
        for (WeightedTuple t : tuples) {
            totalSum += t.getWeight();
        }
        // Evaluated in int until the multiplication by totalSum: binomial(3,2)=3, then 3*2/3 = 2,
        // and times 13 gives 26.0.
        double total = MathTools.binomial(tuples.size(), n).intValue() * n / tuples.size() * totalSum;
        double x = 1.0;
        double pi_x = pi(tuples.size() + 1, n, x, totalSum + x);
        // With x=1 added to weights 1, 2, 10, this prints 1/(1-pi_x) and each tuple's probability
        // before and after x joins.
        System.out.println(1.0 / (1.0 - pi_x));
        for (WeightedTuple t : tuples) {
            double pi_iR = pi(tuples.size(), n, t.getWeight(), totalSum);
            double pi_iRx = pi(tuples.size() + 1, n, t.getWeight(), totalSum + x);
            System.out.print("pi_i(R)=" + pi_iR + "\t");
            System.out.print("pi_i(R+x)=" + pi_iRx + "\t");
            System.out.print("pi_i(R)=" + pi_iRx / (1 - pi_x) + "\t");
            System.out.println();
        }
    }

}
