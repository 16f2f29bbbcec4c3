/*
 * Produces a stream of single-value tuples, each made by passing a Mersenne Twister integer
 * through a RandomNumberConverter. The generator is seeded once, and reset rebuilds it from the
 * same seed so the same values repeat. A negative count makes the stream unbounded.
 */
package data.iterator.random;

import cern.jet.random.engine.MersenneTwister;

import data.iterator.ColumnMetaData;
import data.iterator.TupleIterator;
import data.iterator.TupleIteratorMetaData;
import data.type.Tuple;
import data.type.TupleFactory;
import data.writer.OutputStreamWriter;

import java.util.Date;
import java.util.Iterator;
import java.util.NoSuchElementException;

import math.random.DoubleRandomNumberConverter;
import math.random.RandomNumberConverter;

public class RandomNumberIterator implements TupleIterator {
	/**
	 * Shared instance with a clock-based seed and no count limit, so it never ends; its position
	 * in the stream is shared by every user of the constant.
	 */
	public static final RandomNumberIterator DOUBLE_I0E1 = new RandomNumberIterator(
			DoubleRandomNumberConverter.I0_E1);

	private MersenneTwister random;
	/**
	 * Kept so that reset can rebuild the generator and replay the identical sequence.
	 */
	private int initialSeed;
	/**
	 * A negative value means no limit; see hasNext.
	 */
	private int maxCount;
	private int curCount;
	private RandomNumberConverter rnc;

	public RandomNumberIterator(int seed, RandomNumberConverter rnc, int maxCount) {
		initialSeed = seed;
		this.maxCount = maxCount;
		curCount = 0;
		this.rnc = rnc;
		random = new MersenneTwister(initialSeed);
	}

	public RandomNumberIterator(RandomNumberConverter rnc, int maxCount) {
		// The millisecond clock is cast to int, keeping only its low 32 bits, to serve as the
		// seed.
		this((int) new Date().getTime(), rnc, maxCount);
	}

	public RandomNumberIterator(int seed, RandomNumberConverter rnc) {
		this(seed, rnc, -1);
	}

	public RandomNumberIterator(RandomNumberConverter rnc) {
		this((int) new Date().getTime(), rnc, -1);
	}

	@Override
	public Iterator<Tuple> iterator() {
		return this;
	}

	@Override
	public boolean isResettable() {
		return true;
	}

	@Override
	public boolean hasNext() {
		// Example: maxCount 20 allows 20 calls to next, while maxCount -1 never stops.
		return maxCount < 0 || curCount < maxCount;
	}

	@Override
	public void reset() {
		curCount = 0;
		random = new MersenneTwister(initialSeed);
	}

	@Override
	public void skip(int k) {
		if (k < 0)
			throw new IllegalArgumentException("k must be positive");
		// Skipping stops quietly once the limit is reached, with no error for the remainder.
		while (k > 0 && hasNext()) {
			next();
			k--;
		}
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void close() {
		random = null;
	}

	@Override
	public Tuple next() {
		if (!hasNext())
			throw new NoSuchElementException();
		curCount++;

		// Each call draws one raw int, and the converter maps it to the value held in the tuple.
		Tuple tuple = TupleFactory.getTuple(rnc.convert(random.nextInt()));

		return tuple;
	}

	@Override
	public TupleIteratorMetaData getMetaData() {

		ColumnMetaData columnMetaData = new ColumnMetaData("RANDOM", 12, true);
		TupleIteratorMetaData metadata = new TupleIteratorMetaData();
		metadata.addColumn(columnMetaData);

		return metadata;
	}

	public static void main(String[] args) {
		TupleIterator randomNumbers = new RandomNumberIterator(DoubleRandomNumberConverter.I0_I1, 20);
		OutputStreamWriter.printAll(randomNumbers);
		System.out.println();
		// Because reset reuses the seed, the second printout repeats the same 20 values.
		randomNumbers.reset();
		OutputStreamWriter.printAll(randomNumbers);
	}
}
