/*
 * Builds SchemaGraphs from the databases that FreshDatabases provides and from two in-memory H2
 * databases set up inline: one with table T in two schemas and its own SYSCAT.TABLES, one with a
 * table whose foreign key references itself.
 */
package relational.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import evaluation.FreshDatabases;
import evaluation.MainOutput;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * The program's main: the schema graph that LINEITEM, ORDERS and CUSTOMER reach through their
 * foreign keys in the stand-in database g0_1z1_5.
 */
public class SchemaGraphTest {

	/**
	 * As a ClassRule it wraps the whole class, so the databases are prepared once, before the
	 * first test.
	 */
	@ClassRule
	public static FreshDatabases databases = new FreshDatabases();

	@Test
	public void mainPullsInEveryReferencedTable() throws Throwable {
		String text = MainOutput.of(SchemaGraph.class);
		// not restricted to the three tables named: the tables they reference come in too
		for (String line : new String[] { "LINEITEM: [ORDERS, PARTSUPP]", "PARTSUPP: [PART, SUPPLIER]",
				"CUSTOMER: [NATION]", "NATION: [CUSTOMER]", "SUPPLIER: [PARTSUPP]" })
			assertTrue(text, text.contains(line + System.lineSeparator()));
		// Each expected line is followed by the line separator so that a longer list cannot match
		// as a prefix; here [LINEITEM] must be the line right after Base tables.
		assertTrue(text, text.contains("Base tables" + System.lineSeparator() + "[LINEITEM]"));
	}

	@Test
	public void lowerCaseNameOfReferencedTableIsNoDuplicate() throws Throwable {
		// Loading the driver class makes it available to DriverManager for the jdbc:db2 URL.
		Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
		try (Connection con = DriverManager.getConnection("jdbc:db2:g0_1z1_5")) {
			// LINEITEM pulls ORDERS in through its foreign key before "orders" comes up
			SchemaGraph graph = SchemaGraph.fromDatabase(con, Arrays.asList("LINEITEM", "orders"), false);
			assertTrue(graph.containsTable("ORDERS"));
		}
	}

	@Test
	public void cardinalityIsTakenFromTheGivenSchema() throws Throwable {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:schemas")) {
			Statement stmt = con.createStatement();
			stmt.execute("CREATE SCHEMA S1");
			stmt.execute("CREATE SCHEMA S2");
			stmt.execute("CREATE TABLE S1.T (ID INT PRIMARY KEY) AS SELECT X FROM SYSTEM_RANGE(1, 3)");
			stmt.execute("CREATE TABLE S2.T (ID INT) AS SELECT X FROM SYSTEM_RANGE(1, 5)");
			stmt.execute("CREATE SCHEMA SYSCAT");
			stmt.execute("CREATE TABLE SYSCAT.TABLES (TABSCHEMA VARCHAR(128), TABNAME VARCHAR(128), CARD BIGINT)"
					+ " AS VALUES ('S2', 'T', 5), ('S1', 'T', 3)");
			// The schema is passed as lower-case s1 and the catalog lists S2 first with 5 rows; 3
			// is the cardinality of the S1 row.
			SchemaGraph graph = SchemaGraph.fromDatabase(con, Collections.singletonList("T"), true, "s1", true);
			assertEquals(3, graph.getNode("T").getCardinality());
		}
	}

	@Test
	public void predecessorsOfSelfReferencingTable() throws Throwable {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:cycle")) {
			con.createStatement().execute("CREATE TABLE EMP (ID INT PRIMARY KEY, BOSS INT,"
					+ " CONSTRAINT EMP_BOSS FOREIGN KEY (BOSS) REFERENCES EMP)");
			SchemaGraph graph = SchemaGraph.fromDatabase(con, Collections.singletonList("EMP"), true);
			// EMP references only itself, so its predecessor set is EMP alone, and the call must
			// end despite the cycle.
			assertEquals(Collections.singleton("EMP"), graph.getAllPredecessors("EMP"));
		}
	}
}
