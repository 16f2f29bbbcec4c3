package sampling.bernoulli;

import cern.jet.random.Distributions;

import data.iterator.TupleIteratorMetaData;
import data.type.Tuple;
import data.type.TupleFactory;
import data.writer.OutputStreamWriter;

import java.util.Iterator;

import math.random.MyRandom;

import sampling.UniformSample;
import sampling.reservoir.Reservoir;

/** A Bernoulli sample that keeps at most a given target size in steady state.
 * Depending on {@link #useSkips}, it can use 'skips' to improve performance.
 */
public class BoundedBernoulliSample extends UniformSample {
	
	/** The size we would like, in steady state. */
	protected int targetSize;
	/** The inclusion probability. */
	protected double q;
	/** The ratio we use to alter {@link #q} when we overshoot. */
	protected double qratio;
	/** In case we use {@link #useSkips skips}, this variable stores how many
	 * tuples we can skip. More precisely, this variable states how many items
	 * we can skip in {@link #add(Tuple)} before the next item is included
	 * in the sample. */
	protected int skip;
	/** Do we use the 'skip' extension? */
	protected boolean useSkips;
	
	protected int noModifications;
	protected int noPopulationAccesses;
	protected int noRandom;
	

	
	/** Creates a new BoundedBernoulliSample.
	 * @param metadata
	 * @param targetSize The size we would like to tune to.
	 * @param qratio The ratio with which we decrease q if we overshoot.
	 * @param random */
	public BoundedBernoulliSample(TupleIteratorMetaData metadata, int targetSize,
			double qratio, MyRandom random) {
		super(metadata, random);
		this.qratio = qratio;
		this.targetSize = targetSize;
		q = 1.0;
		// One slot beyond targetSize, because add inserts a tuple before step 2 shrinks the sample
		// back to targetSize.
		sample = new Reservoir(targetSize + 1);
		// skip is the number of tuples to pass over before the next inclusion, drawn geometrically
		// with success probability q. With q = 1.0 no tuple is skipped.
		skip = Distributions.nextGeometric(q, random.getMersenneTwister());
		noModifications = 0;
		noPopulationAccesses = 0;
		// Starts at 1 to count the draw just made for skip. clear does the same.
		noRandom = 1;
		useSkips = true;
	}
	
	
	/** @see #BoundedBernoulliSample(TupleIteratorMetaData, int, double, MyRandom) */
	public BoundedBernoulliSample(TupleIteratorMetaData metadata, int targetSize,
			double qratio) {
		this(metadata, targetSize, qratio, MyRandom.getInstance());
	}
	
	
	/** @see #BoundedBernoulliSample(TupleIteratorMetaData, int, double, MyRandom) */
	public BoundedBernoulliSample(int targetSize, double qratio, MyRandom random) {
		this(null, targetSize, qratio, random);
	}
	
	
	/** @see #BoundedBernoulliSample(TupleIteratorMetaData, int, double) */
	public BoundedBernoulliSample(int targetSize, double qratio) {
		this(null, targetSize, qratio);
	}
	
	
	/** @see #BoundedBernoulliSample(TupleIteratorMetaData, int, double)
	 * Uses default {@code qratio}.*/
	public BoundedBernoulliSample(int targetSize) {
		// Default qratio 0.8 lowers q by a fifth on each overshoot, e.g. 1.0, 0.8, 0.64.
		this(null, targetSize, 0.8);
	}
	

	@Override
	public void add(Tuple tuple) {
		count++;
		
		// 1. ./ Add it to the sample, with probability q.
		boolean addToSample = false;
		if (useSkips) {
			if (skip == 0) {
				addToSample = true;
				// -1 marks that a new gap is due. Step 3 draws it only after step 2, so the gap
				// uses the possibly lowered q.
				skip = -1;
			} else {
				skip--;
			}
		} else {
			addToSample = (random.nextDouble() < q);
			noRandom++;
		}
		
		if (addToSample) {
			sample.add(tuple);
			noModifications++;
		}


		// 2. ./ While the sample is too large, decrease the sample rate and
		// remove some tuples.
		while (sample.size() > targetSize) {
			// Each retained tuple survives with probability ratio, so every population tuple ends
			// up included with probability qnew. Example: q = 0.8 and qratio = 0.8 give qnew =
			// 0.64, and each retained tuple is removed with probability 0.2.
			double qnew = qratio * q;
			double ratio = qnew / q;
			// This local shadows the field, so the field keeps its -1 from step 1 until step 3.
			int skip = -1;
			if (useSkips) {
				skip = Distributions.nextGeometric(1.0 - ratio, random.getMersenneTwister());
			}
			noRandom++;
			Iterator<Tuple> it = sample.iterator();
			while (it.hasNext()) {
				it.next();
				if (useSkips) {
					if (skip == 0) {
						it.remove();
						noModifications++;
						skip = Distributions.nextGeometric(1.0 - ratio, random.getMersenneTwister());
						noRandom++;
					} else {
						skip--;
					}
				} else {
					if (random.nextDouble() < 1 - ratio) {
						it.remove();
						noModifications++;
					}
					noRandom++;
				}
			}
			q = qnew;
		}
		
		
		// 3. ./ Update skip.
		if (useSkips && skip == -1) {
			// The next gap uses q as lowered in step 2.
			skip = Distributions.nextGeometric(q, random.getMersenneTwister());
			noRandom++;
		}
	}
	
	
	@Override
	@Deprecated
	public void remove(Tuple tuple) {
		// count drops even when the tuple is not in the sample.
		count--;
		if (sample.remove(tuple)) {
			noModifications++;
		}
	}

	
	@Override
	public void clear() {
		count = 0;
		sample.clear();
		q = 1.0;
		skip = Distributions.nextGeometric(q, random.getMersenneTwister());
		noModifications = 0;
		noPopulationAccesses = 0;
		noRandom = 1;
	}
	
	
	/** Returns the cumulative number of modifications (insertions and removals)
	 * so far. */
	public int getNoModifications() {
		return noModifications;
	}
	
	
	public int getNoPopulationAccesses() {
		return noPopulationAccesses;
	}
	
	
	public int getNoRandom() {
		return noRandom;
	}
	
	
	public void clearPerformanceCounters() {
		noModifications = 0;
		noPopulationAccesses = 0;
		noRandom = 0;
	}
	
	
	/** Sets whether we will use 'skips' extension or not. */
	public void setUseSkips(boolean useSkips) {
		if (this.useSkips == useSkips) {
			return;
		}
		if (useSkips) {
			this.useSkips = true;
			// A fresh gap is drawn from the current q. The sample itself is left untouched.
			skip = Distributions.nextGeometric(q, random.getMersenneTwister());
		} else {
			this.useSkips = false;
			skip = -1;
		}
	}
	
	

	public static void main(String[] args) {
		BoundedBernoulliSample sample = new BoundedBernoulliSample(50);
		for (int i = 0; i < 100; i++) {
			sample.add(TupleFactory.getFixedSchemaTuple(i));
		}
		OutputStreamWriter.printAll(sample.getSample());
		System.out.println("size: " + sample.size());
	}

	
}
