package sampling.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import data.type.Tuple;
import data.type.Value;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import relational.schema.SchemaGraph;

/**
 * The rules both reference samplers rest on, on a small schema of their own: D's keys 1..50 are
 * each referenced by one row of B and one of C, and A references B and C, so from A, D is reached
 * along two paths.
 */
public class ReferenceSamplingTest {

	private static Connection con;

	@BeforeClass
	public static void createSchema() throws SQLException {
		con = DriverManager.getConnection("jdbc:h2:mem:referencesampling");
		Statement stmt = con.createStatement();
		stmt.execute("CREATE TABLE D (ID INT PRIMARY KEY) AS SELECT X FROM SYSTEM_RANGE(1, 50)");
		for (String t : new String[] { "B", "C" })
			stmt.execute("CREATE TABLE " + t + " (ID INT PRIMARY KEY, D_ID INT, CONSTRAINT " + t
					+ "_D FOREIGN KEY (D_ID) REFERENCES D) AS SELECT X, X FROM SYSTEM_RANGE(1, 50)");
		stmt.execute("CREATE TABLE A (ID INT PRIMARY KEY, B_ID INT, C_ID INT,"
				+ " CONSTRAINT A_B FOREIGN KEY (B_ID) REFERENCES B,"
				+ " CONSTRAINT A_C FOREIGN KEY (C_ID) REFERENCES C)"
				+ " AS SELECT X, MOD(X, 50) + 1, MOD(X * 7, 50) + 1 FROM SYSTEM_RANGE(1, 400)");
		stmt.close();
	}

	@AfterClass
	public static void closeConnection() throws SQLException {
		con.close();
	}

	@Test
	public void independentReferencesMergeDependentOnesAreRejected() throws SQLException {
		// B and C share no referring table: each D key is missed only if both its referrers,
		// stored with chance 0.5 each, miss it
		SchemaGraph graph = SchemaGraph.fromDatabase(con, Arrays.asList("B", "C", "D"), true);
		new LinkedBernoulli(graph).run(con, 0.5, true);
		KeyMap references = ((ReferenceSamplingData) graph.getNode("D").getData()).getReferences();
		assertEquals(50, references.size());
		for (KeyDescriptor desc : references.values())
			assertEquals(0.75, desc.getProbability(), 1e-12);

		// with A, whose rows reach D through B and through C, the chances are not independent
		graph = SchemaGraph.fromDatabase(con, Arrays.asList("A", "B", "C", "D"), true);
		try {
			new LinkedBernoulli(graph).run(con, 0.5, true);
			fail("dependent references accepted");
		} catch (IllegalStateException e) {
			assertEquals("dependent references are not supported", e.getMessage());
		}
	}

	@Test
	public void includedReferencesAreStored() throws SQLException {
		SchemaGraph graph = SchemaGraph.fromDatabase(con, Arrays.asList("A", "B", "D"), true);
		for (ReferenceSampling sampling : new ReferenceSampling[] { new JoinSynopsis(graph),
				new LinkedBernoulli(graph) }) {
			graph.dropData();
			sampling.run(con, 0.1);
			ReferenceSamplingData data = (ReferenceSamplingData) graph.getNode("D").getData();
			// D's rows are its key alone
			Set<Value> stored = new HashSet<Value>();
			for (Tuple t : data.getSample())
				stored.add(t.getValue(0));
			for (Tuple t : data.getRefTable())
				stored.add(t.getValue(0));
			int included = 0;
			for (Map.Entry<Tuple, KeyDescriptor> reference : data.getReferences().entrySet())
				if (reference.getValue().isIncluded()) {
					included++;
					assertTrue(reference.getKey().toString(), stored.contains(reference.getKey().getValue(0)));
				}
			assertTrue(included > 0);
		}
	}
}
