package archive.sampling.bernoulli;

import cern.jet.random.Binomial;

import data.iterator.TupleIteratorMetaData;
import data.type.Tuple;
import data.type.TupleFactory;
import data.writer.OutputStreamWriter;

import java.util.Iterator;

import math.random.MyRandom;

import sampling.UniformSample;
import sampling.reservoir.Reservoir;

/**
 * Bernoulli sample with bounded size.
 */
public class PetersBoundedBernoulliSample extends UniformSample {
	/** Maximum sample size. */
	protected int M;
	/** Current sampling rate for incoming items. */
	protected double q;
	/** Probability of keeping an item when the sample overflows. */
	protected double p;

	/**
	 * Create a new bounded Bernoulli sample of size M.
	 * 
	 * @param metadata
	 *            The stream metadata
	 * @param M
	 *            Maximum sample size
	 */
	public PetersBoundedBernoulliSample(
			TupleIteratorMetaData metadata, int M, double p, MyRandom random) {
		super(metadata, random);
		this.p = p;
		this.M = M;
		q = 1.0;
		// Capacity is one above M because add inserts before shrinking, so the reservoir briefly
		// holds M + 1 tuples.
		sample = new Reservoir(M + 1);
	}

	/**
	 * Create a new bounded Bernoulli sample of size M.
	 * 
	 * @param metadata
	 *            The stream metadata
	 * @param M
	 *            Maximum sample size
	 */
	public PetersBoundedBernoulliSample(
			TupleIteratorMetaData metadata, int M, double p) {
		this(metadata, M, p, MyRandom.getInstance());
	}

	/**
	 * Create a new bounded Bernoulli sample of size M.
	 * 
	 * @param M
	 *            Maximum sample size
	 */
	public PetersBoundedBernoulliSample(int M, double p, MyRandom random) {
		this(null, M, p, random);
	}

	/**
	 * Create a new bounded Bernoulli sample of size M.
	 * 
	 * @param M
	 *            Maximum sample size
	 */
	public PetersBoundedBernoulliSample(int M, double p) {
		this(null, M, p);
	}

	/**
	 * Create a new bounded Bernoulli sample of size M.
	 * 
	 * @param M
	 *            Maximum sample size
	 */
	public PetersBoundedBernoulliSample(int M) {
		this(null, M, .8);
	}

	@Override
	public void add(Tuple tuple) {
		this.count++;
		// Each arriving tuple is kept with the current rate q, which starts at 1 and never rises
		// except through clear.
		if (random.nextDouble() < q) {
			sample.add(tuple);
		}
		// Each pass keeps every tuple with probability p. Passes repeat until the size is at most
		// M.
		while (sample.size() > M) {
			Iterator<Tuple> iter = sample.iterator();
			while (iter.hasNext()) {
				iter.next();
				if (random.nextDouble() < 1 - p) {
					iter.remove();
				}
			}
		}

		//Update sampling rate.
		double u = p * (1 - Math.pow(p, M)) / (1 - Math.pow(p, M + 1));
		double B;
		// B weights the shrink. Below M arrivals q is left as is; at q = 1 it becomes u.
		if (count < M) {
			B = 0;
		} else if (this.q == 1) {
			B = 1;
		} else {
			Binomial binomial = new Binomial(count, this.q, random.getMersenneTwister());
			// Chance that exactly M of count tuples were accepted at rate q.
			B = binomial.pdf(M);
		}
		// Equal to q * (1 - B * (1 - u)).
		this.q = B * this.q * u + (1.0 - B) * this.q;
	}

	@Override
	public void remove(Tuple tuple) {
		// q is not raised back when a tuple leaves.
		count--;
		sample.remove(tuple);
	}

	@Override
	public void clear() {
		count = 0;
		sample.clear();
		q = 1.0;
	}

	public static void main(String[] args) {
		PetersBoundedBernoulliSample sample = new PetersBoundedBernoulliSample(50);
		for (int i = 0; i < 100; i++) {
			sample.add(TupleFactory.getFixedSchemaTuple(i));
		}
		OutputStreamWriter.printAll(sample.getSample());
		System.out.println("size: " + sample.size());
	}
}
