/*
 * Histogram contract: work is split into a boundary step (computeBuckets) and a counting step
 * (computeHistogram), which compute runs together. add and addAll feed values incrementally, and
 * print outputs the result.
 */
package distributions.histogram;

import data.iterator.TupleIterator;
import data.type.Value;

public interface Histogram {

    public void compute(TupleIterator data);

    public void computeBuckets(TupleIterator data);

    public void computeHistogram(TupleIterator data);

    public void add(Value value);

    public void addAll(TupleIterator data);

    public void print();
}
