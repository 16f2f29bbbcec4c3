/*
 * Base histogram that computes in two passes over a resettable iterator: bucket boundaries first,
 * then counts, with the iterator rewound between the passes. A non-resettable iterator is
 * rejected. add is unsupported unless a subclass overrides it, and addAll feeds column 0 of each
 * tuple to add. main builds an equi-height histogram from a query result.
 */
package distributions.histogram;

import data.iterator.TupleIterator;
import data.iterator.input.CollectionIterator;
import data.iterator.input.DB2Iterator;
import data.type.Tuple;
import data.type.Value;
import data.writer.ListWriter;

import java.sql.SQLException;

public abstract class AbstractHistogramImpl implements Histogram {
	
	public void compute(TupleIterator data) {
		if (data.isResettable()) {
			computeBuckets(data);
			data.reset();
			computeHistogram(data);
		} else {
			throw new IllegalArgumentException("Iterator is not resettable!");
		}
	}
	
	public void add(Value value) {
		throw new UnsupportedOperationException();
	}
	
	public void addAll(TupleIterator data) {
		int column=0;
		while (data.hasNext()) {
			Tuple tuple=data.next();
			this.add(tuple.getValue(column));
		}
	}
	
	public static final void main(String[] args) throws ClassNotFoundException, SQLException {
		
		TupleIterator tempData=new DB2Iterator("db-host.example", 50001, "tpch", "db2inst1", "PASSWORD", "SELECT L_EXTENDEDPRICE FROM RG.LINEITEM");
		// The query result is copied into memory so that the iterator can be reset between passes.
		TupleIterator data=new CollectionIterator(ListWriter.getList(tempData));
		
		Histogram hist=new ExactHistogram();
		
		System.out.println();
		data.reset();
		hist=new EquiHeightHistogram(10, true);
		hist.compute(data);
		hist.print();
		
		data.close();
		tempData.close();
	}
}
