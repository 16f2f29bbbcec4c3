/*
 * Builds a directed graph of tables linked by foreign keys, read from JDBC metadata. fromDatabase
 * creates a node for each requested table, then follows each table's keys recursively to the
 * tables they reference, optionally staying inside the requested set and optionally loading row
 * counts from DB2 catalog statistics. An edge runs from the table holding a key (predecessor) to
 * the table it references (successor), kept in two maps of upper-cased name to a sorted name set,
 * while each node keeps the key objects. Query methods walk these maps to find base tables, a
 * reference ordering, transitive closures and every simple join path between two tables.
 */
package relational.schema;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

public class SchemaGraph {
	
	/**
	 * Upper-cased names of the nodes added, the same names that key nodes.
	 */
	private Set<String> tableNames;
	private Map<String, SchemaGraphNode> nodes;

	/**
	 * Table name mapped to the tables its foreign keys reference.
	 */
	private Map<String, Set<String>> successors;
	/**
	 * Table name mapped to the tables whose foreign keys reference it; it can gain an entry before
	 * that table's own node exists.
	 */
	private Map<String, Set<String>> predecessors;
	
	/**
	 * Passed to ForeignKey.fromDatabase and to the cardinality query; null means no schema filter.
	 */
	private String dbSchema;
	
	private SchemaGraph() {

		this.tableNames = new HashSet<String>();
		this.nodes = new HashMap<String, SchemaGraphNode>();
		
		this.successors = new HashMap<String, Set<String>>();
		this.predecessors = new HashMap<String, Set<String>>();
	}
	
	/**
	 * With restrict, a table is loaded only if its name is in tableNames as given; referenced
	 * names arrive upper-cased, so the list needs upper-case names to match them.
	 */
	public static SchemaGraph fromDatabase(Connection con, Collection<String> tableNames, boolean restrict, String dbschema, boolean addCardinalities) throws SQLException {
		
		SchemaGraph schemaGraph = new SchemaGraph();
		schemaGraph.dbSchema = dbschema;
		for (String tableName : tableNames) {
			if (restrict) {
				schemaGraph.createNode(con, tableName, tableNames, addCardinalities);
			} else {
				schemaGraph.createNode(con, tableName, null, addCardinalities);
			}
		}
		
		return schemaGraph;
	}

	
	public static SchemaGraph fromDatabase(Connection con, Collection<String> tableNames, boolean restrict) throws SQLException {
		return fromDatabase(con, tableNames, restrict, null, false);
	}

	private void add(SchemaGraphNode node) {
		
		String tableName = node.getTableName();
		if (containsTable(tableName)) {
			throw new IllegalArgumentException();
		}
		tableNames.add(tableName);
		nodes.put(tableName, node);
	}
	
	private void createNode(Connection con, String tableName, Collection<String> restrictToTables, boolean addCardinalities) throws SQLException {
		
		// Checked case-insensitively; this also ends recursion when references lead back to a
		// table already loaded.
		if (containsTable(tableName)) {
			return;
		}
		
		// Compared before upper-casing, so the name must appear in restrictToTables exactly as
		// passed.
		if (restrictToTables != null && !restrictToTables.contains(tableName)) {
			return;
		}
		
		tableName = tableName.toUpperCase();
		
		PrimaryKey primaryKey;
		List<ForeignKey> foreignKeys;
		
		// Primary keys are read without dbSchema, foreign keys with it.
		primaryKey = PrimaryKey.fromDatabase(con, tableName);
		foreignKeys = ForeignKey.fromDatabase(con, tableName, dbSchema);
		
		Iterator<ForeignKey> foreignKeyIterator = foreignKeys.iterator();
		// A table's successors are filled only by the loop below, so a fresh set can be put
		// without checking.
		successors.put(tableName, new TreeSet<String>());
		// An earlier addReference may already have recorded predecessors for this table; replacing
		// the set would drop those edges.
		if (!predecessors.containsKey(tableName)) {
			predecessors.put(tableName, new TreeSet<String>());
		}
		while (foreignKeyIterator.hasNext()) {
			
			ForeignKey foreignKey = foreignKeyIterator.next();
			
			// Keys to tables outside the restriction are removed from the list itself, so neither
			// the node nor the recursion below sees them.
			if (restrictToTables != null && !restrictToTables.contains(foreignKey.getChildTableName())) {
				foreignKeyIterator.remove();
			} else {
				addReference(tableName, foreignKey.getChildTableName());
			}
		}
		
		SchemaGraphNode node;
		if (addCardinalities) {
			// row count from the DB2 catalog statistics
			String query = "select card from syscat.tables where tabname = ?"
					+ (dbSchema != null ? " and tabschema = ?" : "");
			
			int cardinality;
			try (PreparedStatement stmt = con.prepareStatement(query)) {
				stmt.setString(1, tableName.toUpperCase());
				if (dbSchema != null) {
					stmt.setString(2, dbSchema.toUpperCase());
				}
				ResultSet result = stmt.executeQuery();
				
				result.next();
				cardinality = result.getInt("card");
			}
			// A card of -1 is rejected with "no statistics available", so the graph is not built
			// with that count.
			if (cardinality == -1) {
				throw new IllegalStateException("no statistics available");
			}
			
			node = new SchemaGraphNode(this, tableName, primaryKey, foreignKeys, cardinality);
			add(node);
		} else {
			node = new SchemaGraphNode(this, tableName, primaryKey, foreignKeys);
			add(node);
		}
		
		// Recursion runs after add(), so a table reached again through a reference cycle hits the
		// containsTable check and returns.
		for (ForeignKey foreignKey : foreignKeys) {
			createNode(con, foreignKey.getChildTableName(), restrictToTables, addCardinalities);
		}
	}

	/**
	 * Records the edge in both maps, creating either set if it is missing.
	 */
	private void addReference(String parentTableName, String childTableName) {
		
		Set<String> temp;
		
		temp = successors.get(parentTableName);
		if (temp == null) {
			temp = new TreeSet<>();
		}
		temp.add(childTableName);
		successors.put(parentTableName, temp);
		
		temp = predecessors.get(childTableName);
		if (temp == null) {
			temp = new TreeSet<>();
		}
		temp.add(parentTableName);
		predecessors.put(childTableName, temp);
	}

	public boolean containsTable(String tableName) {
		return tableNames.contains(tableName.toUpperCase());
	}

	public SchemaGraphNode getNode(String tableName) {
		return nodes.get(tableName.toUpperCase());
	}
	
	/**
	 * Live read-only view of the node map's names.
	 */
	public Set<String> getTableNames() {
		return Collections.unmodifiableSet(nodes.keySet());
	}
	
	/**
	 * A base table is one that no loaded foreign key references, so its predecessor set is empty;
	 * the TreeSet returns these names sorted.
	 */
	public Set<String> getBaseTableNames() {
		
		Set<String> result = new TreeSet<String>();
		for (Map.Entry<String, Set<String>> entry : predecessors.entrySet()) {
			if (entry.getValue().isEmpty()) {
				result.add(entry.getKey());
			}
		}
		
		return result;
	}
	

	/**
	 * Each round picks a remaining table whose transitive predecessors are all placed already, so
	 * a table comes after every table that references it, directly or through others. When several
	 * tables qualify, the last one iterated wins. This relies on the references forming no cycle,
	 * so that each round finds a candidate.
	 */
	public List<String> getSortedTableNames() {
		
		Set<String> unprocessedTables = new HashSet<String>(getTableNames());
		List<String> processedTables = new Vector<String>(unprocessedTables.size());

		while (!unprocessedTables.isEmpty()) {
			
			String tableName = null;
			for (String candidateTableName : unprocessedTables) {
				if (processedTables.containsAll(getAllPredecessors(candidateTableName))) {
					tableName = candidateTableName;
				}
			}
			
			unprocessedTables.remove(tableName);
			processedTables.add(tableName);
		}
		
		return processedTables;
	}
	
	/**
	 * Returns the internal set, or null for a name with no entry.
	 */
	public Set<String> getPredecessors(String tableName) {
		return predecessors.get(tableName.toUpperCase());
	}

	/**
	 * Transitive closure over predecessors; each ancestor is visited once, so reference cycles
	 * end the walk.
	 */
	public Set<String> getAllPredecessors(String tableName) {
		
		Set<String> result = new HashSet<String>();
		collectPredecessors(tableName, result);
		
		return result;
	}
	
	/**
	 * A table on a reference cycle ends up in its own result: if A references B and B references
	 * A, getAllPredecessors("A") gives {B, A}.
	 */
	private void collectPredecessors(String tableName, Set<String> result) {
		for (String predecessorName : getPredecessors(tableName)) {
			if (result.add(predecessorName)) {
				collectPredecessors(predecessorName, result);
			}
		}
	}
	
	public Set<String> getSuccessors(String tableName) {
		return successors.get(tableName.toUpperCase());
	}
	
	/**
	 * The same walk as getAllPredecessors, over successors.
	 */
	public Set<String> getAllSuccessors(String tableName) {
		
		Set<String> result = new HashSet<String>();
		collectSuccessors(tableName, result);
		
		return result;
	}
	
	private void collectSuccessors(String tableName, Set<String> result) {
		for (String successorName : getSuccessors(tableName)) {
			if (result.add(successorName)) {
				collectSuccessors(successorName, result);
			}
		}
	}
	
	/**
	 * Gathers the matching keys from each table that references toTableName. The per-node match is
	 * exact against upper-cased names, so toTableName must be upper-case to find any.
	 */
	public Set<ForeignKey> getForeignKeys(String toTableName) {

		Set<ForeignKey> result = new HashSet<>();
		for (String predecessorName : getPredecessors(toTableName)) {
			SchemaGraphNode node = getNode(predecessorName);
			result.addAll(node.getForeignKeys(toTableName));
		}
		
		return result;
	}
	
	/**
	 * Clears the data slot of each node; tables and edges stay.
	 */
	public void dropData() {
		for (SchemaGraphNode node : nodes.values()) {
			node.setData(null);
		}
	}
	
	/**
	 * Lists each foreign-key path that follows references from fromTableName to toTableName
	 * without visiting a table twice. For example, if LINEITEM holds a key to ORDERS and ORDERS
	 * holds one to CUSTOMER, ("LINEITEM", "CUSTOMER") gives a single two-key path.
	 */
	public List<List<ForeignKey>> getAllJoinPaths(String fromTableName, String toTableName) {
		return getAllJoinPaths(new Vector<ForeignKey>(), fromTableName, toTableName);
	}
	
	private List<List<ForeignKey>> getAllJoinPaths(List<ForeignKey> prefix, String fromTableName, String toTableName) {
		
		List<List<ForeignKey>> result = new Vector<List<ForeignKey>>();
		
		// The name match is exact and intermediate names are upper-cased, so toTableName must be
		// upper-case; equal names give one empty path.
		if (fromTableName.equals(toTableName)) {
			result.add(prefix);
			return result;
		}
		
		if (getNode(fromTableName).getForeignKeys().size() == 0) {
			return result;
		}
		
		for (ForeignKey foreignKey : getNode(fromTableName).getForeignKeys()) {
			String childTableName = foreignKey.getChildTableName();
			// Skips self-references and any table already touched by the prefix, so paths stay
			// simple and cycles cannot recurse without end.
			if (childTableName.equalsIgnoreCase(fromTableName) || isOnPath(prefix, childTableName)) {
				continue;
			}
			// Each branch copies the prefix, so sibling paths do not share one list.
			List<ForeignKey> newPrefix = new Vector<ForeignKey>(prefix.size() + 1);
			newPrefix.addAll(prefix);
			newPrefix.add(foreignKey);
			result.addAll(getAllJoinPaths(newPrefix, foreignKey.getChildTableName(), toTableName));
		}
		
		return result;
	}

	/**
	 * Checks both ends of every key, case-insensitively.
	 */
	private static boolean isOnPath(List<ForeignKey> prefix, String tableName) {
		for (ForeignKey foreignKey : prefix) {
			if (foreignKey.getParentTableName().equalsIgnoreCase(tableName)
					|| foreignKey.getChildTableName().equalsIgnoreCase(tableName)) {
				return true;
			}
		}
		return false;
	}

	public int size() {
		return tableNames.size();
	}
	
	/**
	 * Writes both adjacency maps and the base tables to standard output.
	 */
	public void print() {
		
		System.out.println("Successors");
		for (Map.Entry<String, Set<String>> entry : successors.entrySet()) {
			System.out.println(entry.getKey() + ": " +  entry.getValue());
		}
		System.out.println();
		
		System.out.println("Predecessors");
		for (Map.Entry<String, Set<String>> entry : predecessors.entrySet()) {
			System.out.println(entry.getKey() + ": " +  entry.getValue());
		}
		System.out.println();
		
		System.out.println("Base tables");
		System.out.println(getBaseTableNames());
		System.out.println();
	}
	
	/**
	 * Builds and prints the graph for three tables over a DB2 JDBC connection; restrict is false,
	 * so tables they reference are loaded too.
	 */
	public static void main(String[] args) throws ClassNotFoundException, SQLException {
		
		Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
		Connection con = DriverManager.getConnection("jdbc:db2:g0_1z1_5");
		
		List<String> tableNames = new Vector<String>();
		tableNames.add("LINEITEM");
		tableNames.add("ORDERS");
		tableNames.add("CUSTOMER");
		
		SchemaGraph schemaGraph = SchemaGraph.fromDatabase(con, tableNames, false);
		schemaGraph.print();
	}
}
