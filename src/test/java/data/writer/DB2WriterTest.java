/*
 * Writes one row through DB2AppWriter and two through DB2JccWriter's writeAll, then reads them
 * back through both the remote and the local DB2Iterator. A second test checks that an insert with
 * one value too many fails as IOException. Each test gets fresh database files through the rule.
 */
package data.writer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import data.iterator.TupleIterator;
import data.iterator.input.CollectionIterator;
import data.iterator.input.DB2Iterator;
import data.type.DoubleValue;
import data.type.IntegerValue;
import data.type.Tuple;
import data.type.TupleFactory;

import evaluation.FreshDatabases;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

/**
 * Writes through both DB2 writers into TEST7 of the tpch database and reads the rows back
 * through both DB2Iterator forms.
 */
public class DB2WriterTest {

	/**
	 * Three parameters, filled in order as the ID, VAL and WEIGHT columns that the reads select.
	 */
	private static final String INSERT = "INSERT INTO TEST7 VALUES (?,?,?)";

	@Rule
	public FreshDatabases databases = new FreshDatabases();

	private static Tuple row(int id, int val, double weight) {
		return TupleFactory.getTuple(new IntegerValue(id), new IntegerValue(val), new DoubleValue(weight));
	}

	@Test
	public void rowsWrittenByBothWritersAreReadBackInColumnOrder() throws Exception {
		DB2AppWriter app = new DB2AppWriter("tpch", INSERT);
		app.write(row(1, 10, 0.5));
		app.close();
		DB2JccWriter jcc = new DB2JccWriter("db-host.example", 50001, "tpch", "db2inst1", "PASSWORD", INSERT);
		jcc.writeAll(new CollectionIterator(Arrays.asList(row(2, 20, 1.5), row(3, 30, 2.5))));
		jcc.close();
		// Closing the writer drops its connection, so getConnection returns null afterwards.
		assertNull(jcc.getConnection());

		TupleIterator remote = new DB2Iterator("db-host.example", 50001, "tpch", "db2inst1", "PASSWORD",
				"SELECT ID, VAL, WEIGHT FROM TEST7 ORDER BY ID");
		List<Tuple> rows = ListWriter.getList(remote);
		remote.close();
		// All three rows come back in ID order, the last one holding 3, 30 and exactly 2.5.
		assertEquals(3, rows.size());
		assertEquals(3, rows.get(2).getValue(0).getInt());
		assertEquals(30, rows.get(2).getValue(1).getInt());
		assertEquals(2.5, rows.get(2).getValue(2).getDouble(), 0.0);

		// Every row has VAL equal to 10 times ID, so the sum covers all three: 10 + 20 + 30 = 60.
		TupleIterator local = new DB2Iterator("tpch", "SELECT SUM(VAL) FROM TEST7 WHERE VAL = 10 * ID");
		assertEquals(60, local.next().getValue(0).getInt());
		local.close();
	}

	@Test
	public void aFailedInsertIsReportedAsIOException() throws Exception {
		DB2AppWriter writer = new DB2AppWriter("tpch", INSERT);
		try {
			// four values for three parameters
			writer.write(TupleFactory.getTuple(new IntegerValue[] { new IntegerValue(1), new IntegerValue(2),
					new IntegerValue(3), new IntegerValue(4) }));
			fail("no IOException");
		} catch (IOException expected) {
		} finally {
			// Closed in finally, so the connection is released whether or not write threw.
			writer.close();
		}
	}
}
