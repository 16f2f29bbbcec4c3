/*
 * Wraps one TupleIterator held in a protected field and forwards each iteration, reset, skip,
 * close and metadata call to it unchanged.
 */
package data.iterator;

import data.type.Tuple;

import java.util.Iterator;

/**
 * Subclasses must assign iterator before any call; every operation delegates to it. The reader's
 * twin of data.writer.EncapsulatedWriter.
 */
public abstract class EncapsulatedIterator implements TupleIterator {

	protected TupleIterator iterator;

	@Override
	public boolean hasNext() {
		return iterator.hasNext();
	}

	@Override
	public Tuple next() {
		return iterator.next();
	}

	@Override
	public void remove() {
		iterator.remove();
	}

	@Override
	public Iterator<Tuple> iterator() {
		// Returns the wrapper, not the delegate, so a for-each loop over it still runs any next or
		// hasNext that a subclass overrides.
		return this;
	}

	@Override
	public void reset() {
		iterator.reset();
	}

	@Override
	public boolean isResettable() {
		return iterator.isResettable();
	}

	@Override
	public void skip(int k) {
		iterator.skip(k);
	}

	@Override
	public void close() {
		iterator.close();
	}

	@Override
	public TupleIteratorMetaData getMetaData() {
		return iterator.getMetaData();
	}
}
