package sandbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import data.iterator.TupleIterator;
import data.iterator.input.DB2Iterator;

import evaluation.FreshDatabases;
import evaluation.MainOutput;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.Rule;
import org.junit.Test;

/**
 * CombiTest's main on the stand-in tpch database: the TEST2 rows it picks, written to TEST12,
 * cover every combination of two attribute values in TEST2.
 */
public class CombiTestMainTest {

	@Rule
	public FreshDatabases databases = new FreshDatabases();

	/**
	 * Reads the first column of the first row, so the query must return at least one row.
	 */
	private static int count(String sql) throws Exception {
		TupleIterator it = new DB2Iterator("tpch", sql);
		int count = it.next().getValue(0).getInt();
		it.close();
		return count;
	}

	@Test
	public void mainCoversEveryPairOfAttributeValues() throws Throwable {
		String[] lines = MainOutput.lines(CombiTest.class);
		// The last output line reads like "12 tuples."; a size below TEST2's row count means a
		// proper subset was chosen.
		int size = Integer.parseInt(lines[lines.length - 1].replace(" tuples.", ""));
		assertTrue(size > 0 && size < count("SELECT COUNT(*) FROM TEST2"));
		// Each TEST12 row must match a TEST2 row on all three attributes and CNT.
		assertEquals(size, count("SELECT COUNT(*) FROM TEST12 JOIN TEST2 USING (RETURNFLAG, SHIPMODE, PRIORITY)"
				+ " WHERE TEST12.CNT = TEST2.CNT AND LOW <= HIGH"));
		// Counts the TEST2 rows with some value pair that no TEST12 row shares.
		assertEquals(0, count("SELECT COUNT(*) FROM TEST2 A WHERE"
				+ " NOT EXISTS (SELECT * FROM TEST12 B WHERE A.RETURNFLAG = B.RETURNFLAG AND A.SHIPMODE = B.SHIPMODE)"
				+ " OR NOT EXISTS (SELECT * FROM TEST12 B WHERE A.RETURNFLAG = B.RETURNFLAG AND A.PRIORITY = B.PRIORITY)"
				+ " OR NOT EXISTS (SELECT * FROM TEST12 B WHERE A.SHIPMODE = B.SHIPMODE AND A.PRIORITY = B.PRIORITY)"));
	}

	@Test
	public void mainWritesTheRowsWhenItChoosesEveryRow() throws Throwable {
		Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
		try (Connection con = DriverManager.getConnection("jdbc:db2:tpch")) {
			// two rows with no value in common: each is the only one covering its pairs
			con.createStatement().execute("DELETE FROM TEST2");
			con.createStatement().execute("INSERT INTO TEST2 VALUES ('A', 'AIR', '1-URGENT', 3), ('N', 'MAIL', '2-HIGH', 5)");
		}
		// Only the rows the main writes matter here, so its output is not read.
		MainOutput.of(CombiTest.class);
		assertEquals(2, count("SELECT COUNT(*) FROM TEST12"));
	}
}
