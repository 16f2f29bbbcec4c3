/*
 * Draws a Bernoulli sample at rate q into a list, counting every processed tuple. add accepts a
 * tuple when the geometric skip counter reaches zero and then redraws it, giving each tuple an
 * independent chance q; remove drops one equal element if present and lowers the count either way.
 * The constructors chain down to the first, which takes the list to fill.
 */
package sampling.bernoulli;

import cern.jet.random.Distributions;

import data.iterator.TupleIteratorMetaData;
import data.type.Tuple;
import data.type.TupleFactory;
import data.writer.OutputStreamWriter;

import java.util.ArrayList;
import java.util.List;

import math.random.MyRandom;

import sampling.UniformSample;

/**
 * Constant uniform sampling with no deletion awareness.
 */
public class BernoulliSample extends UniformSample {

    protected double q;
    protected int skip;

    public BernoulliSample(TupleIteratorMetaData metadata,
                                     double q,
                                     MyRandom random,
                                     List<Tuple> emptySample) {
        super(metadata, random);
        this.q = q;
        
        // The given list becomes the storage as it is; elements already in it are not reflected in
        // count.
        sample = emptySample;
        
        // Drawn after q is set and after super stores random, since the draw reads both.
        skip = Distributions.nextGeometric(q, random.getMersenneTwister());
    }

    public BernoulliSample(TupleIteratorMetaData metadata,
            double q,
            MyRandom random) {
        this(metadata, q, random, new ArrayList<Tuple>());
    }

    public BernoulliSample(TupleIteratorMetaData metadata, double q) {
        this(metadata, q, MyRandom.getInstance());
    }

    public BernoulliSample(double q, MyRandom random) {
        this(null, q, random);
    }

    public BernoulliSample(double q) {
        this(null, q);
    }

    @Override
    public void add(Tuple tuple) {
        count++;

        if (skip == 0) {
            sample.add(tuple);

            // advance to the next tuple to accept
            skip = Distributions.nextGeometric(q, random.getMersenneTwister());
        } else {
            skip--;
        }
    }

    @Override
    public void remove(Tuple tuple) {
        count--;
        
        sample.remove(tuple);
    }

    @Override
    public void clear() {
        this.count = 0;

        this.sample.clear();

        skip = Distributions.nextGeometric(q, random.getMersenneTwister());
    }

    /**
     * Overrides the processed count that UniformSample scales its estimates by.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public static void main(String[] args) {
        BernoulliSample sample = new BernoulliSample(0.5);

        Tuple t;
        for (int i = 0; i < 100; i++) {
            t = TupleFactory.getFixedSchemaTuple(i);
            sample.add(t);
        }
        
        OutputStreamWriter.printAll(sample.getSample());
        
        System.out.println("size: " + sample.size());
    }
}
