/*
 * Holds one table of a SchemaGraph: its name, primary key, the foreign keys it holds, an optional
 * row count and a replaceable data slot that SchemaGraph.dropData clears. The key list is stored
 * as passed, without a copy, and handed out only as a read-only view.
 */
package relational.schema;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class SchemaGraphNode {
	
	private SchemaGraph schemaGraph;
	private String tableName;
	private PrimaryKey primaryKey;
	private List<ForeignKey> foreignKeys;
	
	private SchemaGraphData data;
	/**
	 * -1 when the node is built without a cardinality.
	 */
	private int cardinality;
	
	public SchemaGraphNode(SchemaGraph schemaGraph, String tableName, PrimaryKey primaryKey, List<ForeignKey> foreignKeys, int cardinality) {
		this.schemaGraph = schemaGraph;
		this.tableName = tableName;
		this.primaryKey = primaryKey;
		this.foreignKeys = foreignKeys;
		this.cardinality = cardinality;
		
		// No data is attached until setData is called.
		this.data = null;
	}
	
	public SchemaGraphNode(SchemaGraph schemaGraph, String tableName, PrimaryKey primaryKey, List<ForeignKey> foreignKeys) {
		this(schemaGraph, tableName, primaryKey, foreignKeys, -1);
	}

	public SchemaGraph getSchemaGraph() {
		return schemaGraph;
	}

	public String getTableName() {
		return tableName;
	}
	
	public PrimaryKey getPrimaryKey() {
		return primaryKey;
	}
	
	public List<ForeignKey> getForeignKeys() {
		// Read-only view of the stored list, so changes to that list still show through.
		return Collections.unmodifiableList(foreignKeys);
	}
	
	public SchemaGraphData getData() {
		return data;
	}
	
	/**
	 * Exact, case-sensitive match on the referenced table name; returns a new list on each call,
	 * empty when no key matches.
	 */
	public Collection<ForeignKey> getForeignKeys(String toTableName) {
		
		List<ForeignKey> result = new Vector<ForeignKey>(1,1);
		for (ForeignKey foreignKey : foreignKeys) {
			if (foreignKey.getChildTableName().equals(toTableName)) {
				result.add(foreignKey);
			}
		}
		
		return result;
	}

	public int getCardinality() {
		return cardinality;
	}

	public void setData(SchemaGraphData data) {
		this.data = data;
	}
}
