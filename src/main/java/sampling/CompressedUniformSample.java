/*
 * Keeps a sample as a map from each distinct tuple to a counter of its occurrences, and answers
 * the read-side queries from that map. The map field is not assigned here, so a subclass
 * constructor must fill it before any query runs, as AugmentedBernoulliSample does with a HashMap;
 * adding and removing tuples are left to subclasses. getSample expands the map into a flat list,
 * getIterator wraps that list, size sums the counters and compressedSize counts the keys.
 */
package sampling;

import data.iterator.TupleIterator;
import data.iterator.TupleIteratorMetaData;
import data.iterator.input.CollectionIterator;
import data.type.Tuple;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import math.random.MyRandom;

public abstract class CompressedUniformSample extends AbstractSampleImpl {
    protected Map<Tuple, TupleCounter> sample;

    protected int count;          // total number of tuples processed
    protected TupleIteratorMetaData metadata;

    protected MyRandom random;



    /**
     * Creates a new compressed uniform sample.
     * @param metadata Metadata of the output iterator.
     * @param random The instance of pseudo-random number generator.
     */
    public CompressedUniformSample(TupleIteratorMetaData metadata,
                                   MyRandom random) {
        this.metadata = metadata;
        this.random = random;
    }

    @Override
    public Collection<Tuple> getSample() {
        // The list is presized to the number of distinct tuples and grows as copies are appended;
        // a tuple whose counter is 3 is appended three times.
        List<Tuple> result = new ArrayList<Tuple>(sample.size());

        for (Map.Entry<Tuple, TupleCounter> entry : sample.entrySet()) {
            Tuple t = entry.getKey();

            for (int i = 0; i < entry.getValue().count(); i++) {
                result.add(t);
            }
        }

        return result;
    }

    @Override
    public TupleIterator getIterator() {
        Collection<Tuple> uncompressedSample = getSample();
        return new CollectionIterator(uncompressedSample, metadata);
    }

    @Override
    public Map<Tuple, TupleCounter> getCompressedSample() {
        return Collections.unmodifiableMap(sample);
    }

    @Override
    public int size() {
        int result = 0;

        for (TupleCounter c : sample.values()) {
            result += c.count();
        }

        return result;
    }

    @Override
    public int compressedSize() {
        return sample.size();
    }

    @Override
    public boolean contains(Tuple tuple) {
        return sample.containsKey(tuple);
    }

    @Override
    public void print() {
        
        for (Map.Entry<Tuple, TupleCounter> entry : sample.entrySet()) {
            System.out.println(entry.getKey() + ": " + entry.getValue());
        }
    }


}
