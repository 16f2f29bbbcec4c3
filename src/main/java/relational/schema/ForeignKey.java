/*
 * Represents one foreign key read from JDBC database metadata: the table that holds it, the table
 * it points to, and two column-name lists paired by position. fromDatabase asks getImportedKeys
 * for one table, merges the per-column rows that share a key name into one ForeignKey, and returns
 * the keys sorted by name. Every table and column name it stores is upper-cased. extract then uses
 * the holding table's columns to copy this key's values out of a tuple of that table.
 */
package relational.schema;

import data.iterator.TupleIteratorMetaData;
import data.type.Tuple;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ForeignKey extends Key {

	/**
	 * The table whose columns hold the key; fromDatabase sets it to the queried table.
	 */
	private String parentTableName;
	/**
	 * The referenced table, taken from PKTABLE_NAME.
	 */
	private String childTableName;
	
	/**
	 * Paired by position: parentColumnNames[i] (from FKCOLUMN_NAME) refers to childColumnNames[i]
	 * (from PKCOLUMN_NAME).
	 */
	private List<String> parentColumnNames;
	private List<String> childColumnNames;
	
	private ForeignKey(String parentTableName, String childTableName) {
		
		if (parentTableName == null || childTableName == null) {
			throw new IllegalArgumentException();
		}		
		
		this.parentTableName = parentTableName;
		this.childTableName = childTableName;
		
		// Start at capacity 1 and grow by one slot per added column.
		this.parentColumnNames = new Vector<>(1,1);
		this.childColumnNames = new Vector<>(1,1);
	}

	/**
	 * A null schema does not narrow the metadata search, so same-named tables in any schema can
	 * match.
	 */
	public static List<ForeignKey> fromDatabase(Connection con, String tableName) throws SQLException {
		return fromDatabase(con, tableName, null);
	}

	public static List<ForeignKey> fromDatabase(Connection con, String tableName, String dbSchema) throws SQLException {
		
		// Upper-casing here and on every name read below keeps stored names in one case, which
		// SchemaGraph's upper-cased lookups depend on.
		tableName = tableName.toUpperCase();
		DatabaseMetaData dbmd = con.getMetaData();
		// Keyed by upper-cased key name, so every row of one key reaches the same ForeignKey.
		Map<String, ForeignKey> fkMap = new HashMap<>();
		
		if (dbSchema != null) {
			dbSchema = dbSchema.toUpperCase();
		}
		
		int unnamed = 0;
		try (ResultSet rs = dbmd.getImportedKeys(null, dbSchema, tableName)) {
		// One row per key column; rows sharing FK_NAME merge into one key, and JDBC orders them by
		// KEY_SEQ, so column pairs stay in key order. FK_NAME may be null: such a key starts anew
		// at KEY_SEQ 1 and is named after its table and its number.
		while (rs.next()) {
			String fkName = rs.getString("FK_NAME");
			if (fkName == null) {
				if (rs.getShort("KEY_SEQ") == 1)
					unnamed++;
				// For example, the second unnamed key found on ORDERS is named ORDERS_2.
				fkName = tableName + "_" + unnamed;
			}
			fkName = fkName.toUpperCase();
			ForeignKey fk = fkMap.get(fkName);
			if (fk == null) {
				// The referenced table comes from the first row of each key; later rows of that
				// key reuse the object.
				fk = new ForeignKey(tableName, rs.getString("PKTABLE_NAME").toUpperCase());
				fk.setName(fkName);
			}
			fk.addColumn(rs.getString("FKCOLUMN_NAME").toUpperCase(), rs.getString("PKCOLUMN_NAME").toUpperCase());
			// Putting an existing key again maps the same name to the same object.
			fkMap.put(fkName, fk);
		}
		}
		
		// HashMap order is arbitrary; sorting by name gives callers a stable order.
		List<ForeignKey> result = new LinkedList<>(fkMap.values());
		Collections.sort(result, byNameComparator());
		
		return result;
	}

	/**
	 * Appends one column pair; both lists grow together so their positions stay matched.
	 */
	private void addColumn(String parentColumnName, String childColumnName) {
		
		if (parentColumnName == null || childColumnName == null) {
			throw new IllegalArgumentException();
		}
		
		parentColumnNames.add(parentColumnName);
		childColumnNames.add(childColumnName);
	}

	public void print() {

		System.out.print(parentTableName + "->" + childTableName + ": ");
		
		Iterator<String> parentIt = parentColumnNames.iterator();
		Iterator<String> childIt = childColumnNames.iterator();
		// Only the first iterator is tested, since addColumn keeps both lists the same length.
		while (parentIt.hasNext()) {
			System.out.print(parentIt.next() + "->" + childIt.next() + " ");
		}
		System.out.println();
	}
	
	public String getParentTableName() {
		return parentTableName;
	}

	public String getChildTableName() {
		return childTableName;
	}

	public int getColumnCount() {
		return parentColumnNames.size();
	}

	public String getParentColumnName(int index) {
		return parentColumnNames.get(index);
	}

	/**
	 * Returns the internal list itself, so changes made by a caller change this key.
	 */
	public List<String> getParentColumnNames() {
		return parentColumnNames;
	}

	public String getChildColumnName(int index) {
		return childColumnNames.get(index);
	}

	/**
	 * Reads this key's values from a tuple of the holding table, resolving each column's position
	 * through metaData; the values come out in key order.
	 */
	public Tuple extract(Tuple t, TupleIteratorMetaData metaData) {
		return extract(t, parentColumnNames, metaData);
	}
}
