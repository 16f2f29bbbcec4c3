package sampling;

import data.functions.GenericFunction;
import data.functions.NumericFunction;
import data.iterator.TupleIterator;
import data.structures.Sequence;
import data.type.Tuple;

import java.util.Collection;
import java.util.Map;

import relational.aggregation.Aggregator;

/**
 * Interface definition of sample representation with basic functions.
 */
public interface Sample extends Aggregator<Tuple> {

    /**
     * Add a tuple to the sample.
     * @param tuple The tuple to add.
     */
    void add(Tuple tuple);

    /**
     * Add multiple tuples to the sample.
     * @param tuples The collection of tuples to add.
     */
    void addAll(Collection<Tuple> tuples);

    /**
     * Add all tuples remaining in the iterator to the sample.
     * @param tuples The tuple iterator.
     */
    void addAll(TupleIterator tuples);

    /**
     * Remove a tuple from the sample.
     * @param tuple The tuple to remove.
     */
    void remove(Tuple tuple);

    /**
     * Subsistute a tuple in the sample.
     * @param oldTuple The tuple to remove.
     * @param newTuple The tuple to add instead.
     */
    void remove(Tuple oldTuple, Tuple newTuple);

    /**
     * Apply a sequence of insertions and deletions on the sample.
     * @param seq The sequence to apply.
     */
    void apply(Sequence seq);

    /**
     * Merge two samples.
     * @param s1 The first sample.
     * @param s2 The second sample.
     */
    Sample merge(Sample s1, Sample s2);

    /**
     * Refresh the maintained sample from the base population.
     */
    void refresh();

    /**
     * Remove all elements from the sample and reset all meta information.
     */
    void clear();

    /**
     * Returns the sample in uncompressed form, i.e. a tuple occurring n times
     * in the sample appears n times in the collection.
     * @return The collection of the tuples in the sample.
     */
    Collection<Tuple> getSample();

    /**
     * Returns the sample in the compressed form. The value of the corresponding
     * counter indicates the number of occurrences of the tuple in the sample.
     *
     * @return A hash map containing the tuples and their counts.
     */

    Map<Tuple, TupleCounter> getCompressedSample();

    /**
     * Returns the iterator through the tuples in the sample.
     *
     * NOTE: Since there is no way to "reset" a tuple iterator, the iterator
     *       would have to be made over the otput collection, and thus the
     *       getSample() method would be called internally. There is therefore
     *       no difference between the two calls.
     *
     * @return The iterator through the tuples in the sample.
     */
    TupleIterator getIterator();

    /**
     * Returns the actual sample size, i.e. the number of tuples in the sample.
     * @see maxSize()
     *
     * @return The actual number of tuples in the sample.
     */
    int size();

    /**
     * Returns the number of distinct tuples in the sample.
     *
     * @return The number of distinct tuples in the sample.
     */
    int compressedSize();

    /**
     * Returns the total number of tuples that the sample maintains a synopsis
     * of.
     *
     * @return The total number of tuples processed.
     */
    int count();

    /**
     * Returns true if the given tuple is currently present in the sample,
     * returns false otherwise.
     *
     * @param tuple The tuple.
     * @return Returns true if the given tuple is currently present in the
     *         sample, and false otherwise.
     */
    boolean contains(Tuple tuple);

    /**
     * Returns the estimated cardinality (number of tuples) of the sampled
     * relation, based on the sample.
     *
     * @return The estimated cardinality of the base relation.
     */
    double estimateCount();

    /**
     * Given a NumericFunction f, returns the estimated value of AVG(f) within
     * the domain of attribute subset A, based on the sample.
     *
     * TODO: Specify what is the "domain of attribute subset A?
     *
     * @param f The NumericFunction f.
     * @return The estimated value of AVG(f).
     */
    double estimateAvg(NumericFunction f);

    /**
     * Given a NumericFunction f and attribute subset A, returns the estimated
     * variance of AVG(f), based on the sample.
     *
     * @param f The NumericFunction f.
     * @return The estimated variance of AVG(f).
     */
    double estimateAvgVariance(NumericFunction f);

    /**
     * Given a NumericFunction f, returns the confidence interval of AVG(f),
     * based on the sample.
     *
     * @param f The NumericFunction f.
     * @param p The probability.
     * @return The confidence interval.
     */
    double estimateAvgConfidence(NumericFunction f, double p); /* TODO: Why need both estimateAvgVariance() and estimateAvg*Confidence()??? */

    /**
     * Given a NumericFunction f and attribute subset A, returns the estimated
     * value of SUM(f), based on the sample.
     *
     * @param f The NumericFunction f.
     * @return The estimated value of SUM(f).
     */
    double estimateSum(NumericFunction f);

    /**
     * Given a NumericFunction f and attribute subset A, returns the estimated
     * variance of SUM(f), based on the sample.
     *
     * @param f The NumericFunction f.
     * @return The estimated variance of SUM(f).
     */
    double estimateSumVariance(NumericFunction f);

    /**
     * Given a NumericFunction f and attribute subset A, returns the confidence
     * interval of SUM(f), based on the sample.
     *
     * @param f The NumericFunction f.
     * @param p The probability.
     * @return The confidence interval.
     */
    double estimateSumConfidence(NumericFunction f, double p); /* TODO: Why need both estimateSumVariance() and estimateSum*Confidence()??? */

    /**
     * Given a NumericFunction f and attribute subset A, returns the estimated
     * variance of a random variable, based on the sample.
     *
     * TODO: Description should make clear what is the random variable.
     *
     * @param f The NumericFunction f.
     * @return The estimated variance of the random variable.
     */
    double estimateVariance(NumericFunction f);

    /**
     * Returns the estimated number of distinct values within the domain of
     * attribute subset A in the sampled relation, based on the sample.
     *
     * @return The estimated number of distinct values.
     */
    double estimateDistinctValues();

    /**
     * Given a GenericFunction f, returns the estimated number of distinct
     * values of f within the domain of attribute subset A in the sampled
     * relation, based on the sample.
     *
     * @param f The GenericFunction f.
     * @return The estimated number of distinct values.
     */
    double estimateDistinctValues(GenericFunction f);

    /**
     * Prints the sample content and all meta information about the sample. 
     * Should be used for testing and not real time purposes.
     */
    void print();
}
