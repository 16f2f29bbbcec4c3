/*
 * Keeps a sample as a plain list in which a repeated tuple appears once per occurrence, and
 * derives estimates from it, using the inherited count of processed tuples as the population size.
 * Subclasses assign the list and decide which tuples enter it. estimateSum scales the sample mean
 * up by count, estimateAvg divides it back down, and the variance and confidence methods reuse
 * estimateVariance with the factor 1 - n/count.
 */
package sampling;

import cern.jet.stat.Probability;

import data.functions.NumericFunction;
import data.iterator.TupleIterator;
import data.iterator.TupleIteratorMetaData;
import data.iterator.input.CollectionIterator;
import data.type.Tuple;
import data.writer.OutputStreamWriter;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import math.MathTools;
import math.random.MyRandom;

public abstract class UniformSample extends AbstractSampleImpl {
    protected List<Tuple> sample;
    
    protected TupleIteratorMetaData metadata;

    protected MyRandom random;



   /**
    * Creates a new uniform sample.
    * @param metadata Metadata of the output iterator.
    * @param random The instance of pseudo-random number generator.
    */
    public UniformSample(TupleIteratorMetaData metadata,
                                   MyRandom random) {
        this.metadata = metadata;
        this.random = random;
    }

    @Override
    public Collection<Tuple> getSample() {
        return Collections.unmodifiableList(sample);
    }

    @Override
    public Map<Tuple, TupleCounter> getCompressedSample() {
        // Rebuilt by scanning the whole list on every call, so compressedSize also costs a full
        // pass; the returned map is new on each call.
        Map<Tuple, TupleCounter> result = new HashMap<Tuple,
                TupleCounter>(sample.size());

        for (Tuple t : sample) {
            TupleCounter c = result.get(t);
            if (c == null) {
                result.put(t, new TupleCounter(1));
            } else {
                c.inc();
            }
        }

        return result;
    }

    @Override
    public TupleIterator getIterator() {
        return new CollectionIterator(sample, metadata);
    }

    @Override
    public int size() {
        return sample.size();
    }

    @Override
    public int compressedSize() {
        return getCompressedSample().size();
    }

    @Override
    public boolean contains(Tuple tuple) {
        return sample.contains(tuple);
    }

    @Override
    public void print() {
        OutputStreamWriter.printAll(sample, metadata);
    }

    @Override
    public double estimateAvg(NumericFunction f) {
        if (size() == 0) {
            return 0.0;
        }

        // Since estimateSum returns sum/n*count, dividing by count gives the plain sample mean:
        // values 2, 4, 6 give 4 whatever count is.
        return estimateSum(f) / count;
    }

    @Override
    public double estimateAvgVariance(NumericFunction f) {
        int n = size();

        // With n = 3, sample variance 4 and count = 30, this gives 4/3*(1-0.1) = 1.2.
        return estimateVariance(f) / n * (1 - n / (double)count);
    }

    @Override
    public double estimateAvgConfidence(NumericFunction f, double p) {
        int n = size();
        // Colt's studentTInverse takes the two-sided tail mass, so passing 1-p gives the critical
        // value for confidence level p with n-1 degrees of freedom; the method returns the
        // half-width of the interval.
        double t = Probability.studentTInverse(1 - p, n - 1);
        double q = (double) n / count;
        return t * Math.sqrt(estimateVariance(f)) / Math.sqrt(n) * Math.sqrt(1 - q);
    }

    @Override
    public double estimateSum(NumericFunction f) {
        int n = size();

        if (n == 0) {
            return 0.0;
        }

        double sum = 0.0;

        for (Tuple tuple : sample) {
            sum += f.compute(tuple);
        }

        return sum / n * count;
    }

    @Override
    public double estimateSumConfidence(NumericFunction f, double p) {
        int n = size();
        double t = Probability.studentTInverse(1 - p, n - 1);
        double q = (double) n / count();
        return t * count * Math.sqrt(estimateVariance(f)) / Math.sqrt(n) * Math.sqrt(1 - q);
    }

    @Override
    public double estimateVariance(NumericFunction f) {
        int n = size();

        if (n > 1) {
            double sum = 0.0;
            double qsum = 0.0;

            for (Tuple tuple : sample) {
                double v = f.compute(tuple);
                sum += v;
                qsum += MathTools.square(v);
            }

            // Mean of squares minus squared mean, rescaled by n/(n-1) to the unbiased sample
            // variance: values 2, 4, 6 give (56/3 - 16)*3/2 = 4.
            return (qsum/n - MathTools.square(sum / n)) * n / (n - 1);
        }

        return 0.0;
    }

    @Override
    public double estimateDistinctValues() {
        return count;
    }
}
