/*
 * Base for writers that pass each tuple to an inner TupleWriter: writeAll feeds it tuples one at a
 * time, and close closes and then drops it.
 */
package data.writer;

import data.iterator.TupleIterator;
import data.type.Tuple;

import java.io.IOException;

public abstract class EncapsulatedWriter implements TupleWriter {
	
	/**
	 * Must be set by the subclass constructor before any write.
	 */
	protected TupleWriter writer;

	@Override
	public void write(Tuple tuple) throws IOException {
		writer.write(tuple);
	}

	@Override
	public void writeAll(TupleIterator tuples) throws IOException {
		while (tuples.hasNext()) {
			writer.write(tuples.next());
		}
	}

	@Override
	public void close() throws IOException {
		writer.close();
		writer=null;
	}
}
