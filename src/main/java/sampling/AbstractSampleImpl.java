package sampling;

import data.functions.GenericFunction;
import data.functions.NumericFunction;
import data.iterator.TupleIterator;
import data.structures.Operation;
import data.structures.Sequence;
import data.type.Tuple;

import exceptions.NotImplementedException;

import java.util.Collection;
import java.util.Map;

/**
 * Extends TupleCounter so the inherited count field serves as the processed-tuple count. Every
 * mutator and estimator here throws, so a subclass only overrides what it supports.
 */
public abstract class AbstractSampleImpl extends TupleCounter implements Sample {

    public AbstractSampleImpl() {
        // The processed-tuple count starts at zero.
        this.count = 0;
    }

    @Override
    public void add(Tuple tuple) {
        // Subclasses that accept tuples must override this. Both addAll variants and apply route
        // through it.
        throw new UnsupportedOperationException();
    }

    @Override
    public void addAll(Collection<Tuple> tuples) {
        // Tuples go through add() one at a time, so a sampling subclass advances its state per
        // tuple. An empty collection leaves the sample unchanged.
        for (Tuple tuple : tuples) {
            add(tuple);
        }
    }

    @Override
    public void addAll(TupleIterator tuples) {
        // The iterator is left exhausted afterwards.
        while (tuples.hasNext()) {
            add(tuples.next());
        }
    }

    @Override
    public void remove(Tuple tuple) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void remove(Tuple tuple, Tuple substitute) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void apply(Sequence seq) {
        // Operations are applied in sequence order. An unsupported type throws partway through,
        // and the earlier operations stay applied.
        for (Operation op : seq.getOperations()) {
            switch (op.getType()) {
                case INSERT:
                    add(op.getValue());
                    break;
                case DELETE:
                    remove(op.getValue());
                    break;
                default:
                    throw new UnsupportedOperationException("The given sequence contains an unsupported operation.");

            }
        }
    }

    @Override
    public Sample merge(Sample s1, Sample s2) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void refresh() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the original list representation of the sample. If i.e. tuple
     * <...> occurs n times in the sample, then it will appear n times as well
     * in the list.
     *
     * NOTE: Non-destructive method, but if the sample is large, execution
     * might take some time.
     * @return The full sample as a list.
     */
    @Override
    public Collection<Tuple> getSample() {
        throw new NotImplementedException();
    }

    /**
     * Returns the sample in the compressed form. The value of the corresponding
     * counter indicates the number of occurrences of the tuple in the sample.
     *
     * @return A hash map containing the tuples and their counts.
     */
    @Override
    public Map<Tuple, TupleCounter> getCompressedSample() {
        throw new NotImplementedException();
    }

    @Override
    public TupleIterator getIterator() {
        throw new NotImplementedException();
    }

    @Override
    public int size() {
        throw new NotImplementedException();
    }

    @Override
    public int compressedSize() {
        throw new NotImplementedException();
    }

    @Override
    public int maxSize() {
        throw new NotImplementedException();
    }

    @Override
    public boolean contains(Tuple tuple) {
        throw new NotImplementedException();
    }

    /**
     * Stays abstract, so every concrete subclass must supply its own print.
     */
    @Override
    public abstract void print();

    @Override
    public double estimateCount() {
        throw new NotImplementedException();
    }

    @Override
    public double estimateAvg(NumericFunction f) {
        throw new NotImplementedException();
    }

    @Override
    public double estimateAvgVariance(NumericFunction f) {
        throw new NotImplementedException();
    }

    @Override
    public double estimateAvgConfidence(NumericFunction f, double t) {
        throw new NotImplementedException();
    }

    @Override
    public double estimateSum(NumericFunction f) {
        throw new NotImplementedException();
    }

    @Override
    public double estimateSumVariance(NumericFunction f) {
        throw new NotImplementedException();
    }

    @Override
    public double estimateSumConfidence(NumericFunction f, double t) {
        throw new NotImplementedException();
    }

    @Override
    public double estimateVariance(NumericFunction f) {
        throw new NotImplementedException();
    }

    @Override
    public double estimateDistinctValues() {
        throw new NotImplementedException();
    }

    @Override
    public double estimateDistinctValues(GenericFunction f) {
        throw new NotImplementedException();
    }
}
