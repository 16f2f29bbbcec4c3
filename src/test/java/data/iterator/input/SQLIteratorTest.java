/*
 * Reads an in-memory H2 query of the rows 1 to 5 through SQLIterator, ResultSetIterator and
 * ResettableIterator, checking reset, skip and the errors after the connection closes. It also
 * reads a ROWNUM-limited query through OracleJdbcIterator. Each test opens its own connection in
 * connect and closes it in disconnect.
 */
package data.iterator.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import data.iterator.ResettableIterator;
import data.iterator.TupleIterator;
import data.type.IntegerValue;
import data.type.Tuple;
import data.type.TupleFactory;
import data.writer.ListWriter;
import data.writer.SQLWriter;

import evaluation.FreshDatabases;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * The iterators over a real result set: SQLIterator and ResettableIterator with their resets, and
 * OracleJdbcIterator with an Oracle ROWNUM query.
 */
public class SQLIteratorTest {

	/**
	 * The n-th row holds n, so a value read back tells its position.
	 */
	private static final String QUERY = "SELECT X FROM SYSTEM_RANGE(1, 5) ORDER BY X";

	@Rule
	public FreshDatabases databases = new FreshDatabases();

	private Connection con;

	@Before
	public void connect() throws Exception {
		con = DriverManager.getConnection("jdbc:h2:mem:");
	}

	@After
	public void disconnect() throws Exception {
		con.close();
	}

	private static int first(List<Tuple> tuples) {
		return tuples.get(0).getValue(0).getInt();
	}

	@Test
	public void sqlIteratorResetRunsTheQueryAgain() throws Exception {
		SQLIterator it = new SQLIterator(con, QUERY);
		it.next();
		it.next();
		// Two rows are already consumed, so getting all five starting from 1 shows that reset
		// reran the query.
		it.reset();
		List<Tuple> all = ListWriter.getList(it);
		assertEquals(5, all.size());
		assertEquals(1, first(all));
		it.close();
	}

	@Test
	public void skipPassesOverTuplesOfForwardOnlyAndScrollableResults() throws Exception {
		SQLIterator forwardOnly = new SQLIterator(con, QUERY);
		// Skipping 2 leaves row 3 next; skipping 5 when only two remain ends the rows without an
		// error.
		forwardOnly.skip(2);
		assertEquals(3, forwardOnly.next().getValue(0).getInt());
		forwardOnly.skip(5);
		assertFalse(forwardOnly.hasNext());
		forwardOnly.close();

		// A scroll-insensitive result set covers skip on a scrollable input: skipping 3 leaves 4
		// next, then skipping 1 more leaves none.
		ResultSet rs = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)
				.executeQuery(QUERY);
		ResultSetIterator scrollable = new ResultSetIterator(rs);
		scrollable.skip(3);
		assertEquals(4, scrollable.next().getValue(0).getInt());
		scrollable.skip(1);
		assertFalse(scrollable.hasNext());
		scrollable.close();
	}

	@Test
	public void aLostConnectionIsThrownNotTakenForTheEnd() throws Exception {
		SQLIterator it = new SQLIterator(con, QUERY);
		it.next();
		// With the connection closed under the open iterator, next and reset must throw instead of
		// reporting the end of the rows.
		con.close();
		assertThrows(RuntimeException.class, it::next);
		assertThrows(RuntimeException.class, it::reset);
	}

	@Test
	public void resettableIteratorCachesAForwardOnlyInputAndReusesAResettableOne() throws Exception {
		// The wrapper caches a forward-only input, so a reset replays the same five rows and the
		// column name survives.
		TupleIterator it = new ResettableIterator(new SQLIterator(con, QUERY));
		assertEquals(5, ListWriter.getList(it).size());
		it.reset();
		List<Tuple> again = ListWriter.getList(it);
		assertEquals(5, again.size());
		assertEquals(1, first(again));
		assertEquals("X", it.getMetaData().getColumnName(0));
		it.close();

		// a resettable input is used as it is: reset reaches it
		CollectionIterator input = new CollectionIterator(again);
		it = new ResettableIterator(input);
		ListWriter.getList(it);
		it.reset();
		// The input itself restarts at 1, which shows the reset reached it; draining it here
		// leaves the wrapper nothing more.
		assertEquals(1, first(ListWriter.getList(input)));
		assertFalse(it.hasNext());
	}

	@Test
	public void oracleIteratorReadsTheRowsOfARownumQuery() throws Exception {
		Class.forName("oracle.jdbc.driver.OracleDriver");
		Connection oracle = DriverManager.getConnection("jdbc:oracle:thin:@db-host.example:1521:TEST", "scott",
				"tiger");
		// Ten rows are inserted, more than the ROWNUM limit of 4, so the count read back shows
		// that the limit applied.
		oracle.createStatement().execute("CREATE TABLE T (ID INTEGER)");
		SQLWriter writer = new SQLWriter(oracle, "INSERT INTO T VALUES (?)");
		for (int i = 1; i <= 10; i++)
			writer.write(TupleFactory.getTuple(new IntegerValue(i)));
		writer.close();
		oracle.close();

		OracleJdbcIterator it = new OracleJdbcIterator("db-host.example", 1521, "TEST", "scott", "tiger",
				"SELECT ID FROM T WHERE ROWNUM <= 4");
		assertEquals(4, ListWriter.getList(it).size());
		it.close();
	}
}
