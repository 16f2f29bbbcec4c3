/*
 * Reads one table's primary-key columns from JDBC metadata into a PrimaryKey that holds the
 * upper-cased table name, the upper-cased column names and the key's name. A table with no primary
 * key yields an object with no columns and a null name. extract copies those columns' values from
 * a tuple of the table.
 */
package relational.schema;

import data.iterator.TupleIteratorMetaData;
import data.type.Tuple;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

public class PrimaryKey extends Key {

	private String tableName;
	private List<String> columnNames;

	private PrimaryKey(String tableName) {

		this.tableName = tableName;
		this.columnNames = new Vector<>(1,1);
	}
	
	public static PrimaryKey fromDatabase(Connection con, String tableName) throws SQLException {
		
		tableName = tableName.toUpperCase();
		PrimaryKey primaryKey = new PrimaryKey(tableName);
		DatabaseMetaData dbmd = con.getMetaData();
		
		// Catalog and schema are both null, so rows for same-named tables in different schemas can
		// come back together.
		ResultSet rs = dbmd.getPrimaryKeys(null, null, tableName);
		try {
		while (rs.next()) {
			
			primaryKey.columnNames.add(rs.getString("COLUMN_NAME").toUpperCase());
			// PK_NAME may be null, for a key that the database leaves unnamed.
			String pkName = rs.getString("PK_NAME");
			if (pkName != null)
				pkName = pkName.toUpperCase();
			// The first row sets the name, and each later row must carry the same one; a different
			// name is taken to mean the rows come from more than one table.
			if (primaryKey.getName() == null) {
				primaryKey.setName(pkName);
			} else if (!primaryKey.getName().equals(pkName)) {
				throw new IllegalArgumentException("multiple tables with the same name exist");
			}

		}
		} finally {
			rs.close();
		}
		
		// The columns are in the order the result set returned them.
		return primaryKey;
	}

	public String getTableName() {
		return tableName;
	}
	
	public List<String> getColumnNames() {
		return columnNames;
	}

	public Tuple extract(Tuple t, TupleIteratorMetaData metaData) {
		return extract(t, columnNames, metaData);
	}
}
