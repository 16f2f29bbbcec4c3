/*
 * Base for named table keys: holds an optional name, orders keys by it, and offers static helpers
 * that copy chosen columns of a tuple into a new fixed-schema tuple, found either by column name
 * through metadata or by index.
 */
package relational.schema;

import data.iterator.TupleIteratorMetaData;
import data.type.Tuple;
import data.type.TupleFactory;
import data.type.Value;

import java.util.Comparator;
import java.util.List;

public class Key {

	private String name = null;
	
	public Key() {
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}

	/**
	 * Compares with String.compareTo, so a key whose name is still null makes compare throw
	 * NullPointerException.
	 */
	public static Comparator<Key> byNameComparator() {
		return new Comparator<Key>() {
			public int compare(Key fk1, Key fk2) {
				return fk1.getName().compareTo(fk2.getName());
			}
		};
	}

	/**
	 * The output follows the order of columnNames, not the tuple's own column order; an empty list
	 * gives an empty tuple.
	 */
	public static Tuple extract(Tuple t, List<String> columnNames, TupleIteratorMetaData metaData) {
		
		Value[] values = new Value[columnNames.size()];
		for (int i = 0; i < columnNames.size(); i++) {
			
			String columnName = columnNames.get(i);
			int index = metaData.getColumnIndex(columnName);
			values[i] = t.getValue(index);
		}
		return TupleFactory.getFixedSchemaTuple(values);
	}

	/**
	 * Same copy, but by position; for example, indexes [2, 0] give a two-value tuple holding
	 * column 2, then column 0.
	 */
	public static Tuple extract(Tuple t, List<Integer> columnIndexes) {
		
		Value[] values = new Value[columnIndexes.size()];
		for (int i = 0; i < columnIndexes.size(); i++) {
			values[i] = t.getValue(columnIndexes.get(i));
		}
		return TupleFactory.getFixedSchemaTuple(values);
	}
}
