/*
 * Contract for sinks that take tuples one at a time or from an iterator, and are closed when
 * writing ends.
 */
package data.writer;

import data.iterator.TupleIterator;
import data.type.Tuple;

import java.io.IOException;

public interface TupleWriter {
	
	public void write(Tuple tuple) throws IOException;

	public void writeAll(TupleIterator tuples) throws IOException;
	
	public void close() throws IOException;
}
