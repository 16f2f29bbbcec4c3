package sampling.schema.resizing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import data.type.Vertex;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

import math.functions.Function;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import relational.schema.SchemaGraph;

import sampling.schema.JoinSynopsis;
import sampling.schema.LinkedBernoulli;
import sampling.schema.ReferenceSampling;

/**
 * The size functions PolyBlockResizer works with, on a chain A -> B -> C of its own (400, 100 and
 * 30 rows, with DB2's catalog of row counts): the bounds from the cardinalities enclose the exact
 * expected size, and the resizer stops at the iteration limit it is given.
 */
public class ExpectedSizeFunctionTest {

	private static Connection con;

	@BeforeClass
	public static void createSchema() throws SQLException {
		con = DriverManager.getConnection("jdbc:h2:mem:expectedsize");
		Statement stmt = con.createStatement();
		stmt.execute("CREATE TABLE C (ID INT PRIMARY KEY) AS SELECT X FROM SYSTEM_RANGE(1, 30)");
		stmt.execute("CREATE TABLE B (ID INT PRIMARY KEY, C_ID INT, CONSTRAINT B_C FOREIGN KEY (C_ID)"
				+ " REFERENCES C) AS SELECT X, MOD(X * X, 30) + 1 FROM SYSTEM_RANGE(1, 100)");
		stmt.execute("CREATE TABLE A (ID INT PRIMARY KEY, B_ID INT, CONSTRAINT A_B FOREIGN KEY (B_ID)"
				+ " REFERENCES B) AS SELECT X, MOD(X * X, 100) + 1 FROM SYSTEM_RANGE(1, 400)");
		stmt.execute("CREATE SCHEMA SYSCAT");
		stmt.execute("CREATE TABLE SYSCAT.TABLES (TABNAME VARCHAR(128), CARD BIGINT)"
				+ " AS VALUES ('A', 400), ('B', 100), ('C', 30)");
		stmt.close();
	}

	@AfterClass
	public static void closeConnection() throws SQLException {
		con.close();
	}

	private static ReferenceSampling sample(boolean linked) throws SQLException {
		SchemaGraph graph = SchemaGraph.fromDatabase(con, Arrays.asList("A", "B", "C"), true, null, true);
		ReferenceSampling sample = linked ? new LinkedBernoulli(graph) : new JoinSynopsis(graph);
		sample.run(con, 0.0, true);
		return sample;
	}

	@Test
	public void boundsEncloseExactSize() throws SQLException {
		for (boolean linked : new boolean[] { true, false }) {
			ReferenceSampling sample = sample(linked);
			Function exact = new ExpectedSizeFunctionExact(sample, con);
			Function lower = new ExpectedSizeFunctionLower(sample, con);
			Function upper = new ExpectedSizeFunctionUpper(sample, con);
			for (Vertex v : new Vertex[] { new Vertex(0.1, 0.1, 0.1), new Vertex(0.05, 0.5, 0.2),
					new Vertex(0.9, 0.01, 0.3) }) {
				double size = exact.f(v);
				assertTrue(v + ": " + lower.f(v) + " > " + size, lower.f(v) <= size + 1e-9);
				assertTrue(v + ": " + upper.f(v) + " < " + size, size <= upper.f(v) + 1e-9);
			}
			// everything sampled: all three are the 530 rows
			Vertex all = new Vertex(1.0, 1.0, 1.0);
			assertEquals(530, exact.f(all), 1e-9);
			assertEquals(530, lower.f(all), 1e-9);
			assertEquals(530, upper.f(all), 1e-9);
		}
	}

	@Test
	public void resizerStopsAtItsIterationLimit() throws SQLException {
		ReferenceSampling sample = sample(true);
		final Function exact = new ExpectedSizeFunctionExact(sample, con);
		// the initial cut and two iterations take a few hundred evaluations at most (root finding
		// stops after 100 steps); without the limit, an epsilon this small takes thousands
		final int maxCalls = 1000;
		final int[] calls = new int[1];
		Function g = new Function() {
			public double f(Vertex x) {
				if (++calls[0] > maxCalls)
					throw new AssertionError("g evaluated more than " + maxCalls + " times");
				return exact.f(x);
			}
		};
		new PolyBlockResizer(100, g, null, null, 1e-15, 2, 1e-6, 100).run(sample, con, true);
		assertEquals(100, sample.expectedSize(), 1.0);
	}
}
