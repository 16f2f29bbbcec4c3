/*
 * Collects tuples in memory in arrival order, either in an instance list read back through getList
 * or, with the static getList, in a new list filled from an iterator.
 */
package data.writer;

import data.iterator.TupleIterator;
import data.type.Tuple;

import java.util.List;
import java.util.Vector;

public class ListWriter implements TupleWriter {
	
	protected Vector<Tuple> list=new Vector<Tuple>();
	
	@Override
	public void write(Tuple tuple) {
		list.add(tuple);
	}
	
	@Override
	public void writeAll(TupleIterator tuples) {
		while (tuples.hasNext()) {
			this.write(tuples.next());
		}
		// Capacity is trimmed only after a bulk load, so single write calls may leave spare
		// capacity.
		list.trimToSize();
	}

	@Override
	public void close() {
		// After close, getList returns null.
		list=null;
	}
	
	public List<Tuple> getList() {
		return list;
	}
	
	public static List<Tuple> getList(TupleIterator tuples) {
		Vector<Tuple> result=new Vector<Tuple>();
		while (tuples.hasNext()) {
			result.add(tuples.next());
		}
		result.trimToSize();
		return result;
	}
}
