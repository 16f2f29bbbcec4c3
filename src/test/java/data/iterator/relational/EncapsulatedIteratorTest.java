/*
 * Chains relational iterators over an in-memory query and over an empty collection, checking that
 * metadata, reset and close pass through them to the input.
 */
package data.iterator.relational;

import static org.junit.Assert.assertEquals;

import data.iterator.TupleIterator;
import data.iterator.input.CollectionIterator;
import data.iterator.input.SQLIterator;
import data.type.Tuple;
import data.writer.ListWriter;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

import org.junit.Test;

/**
 * EncapsulatedIterator's delegation, through the relational iterators over a database query.
 */
public class EncapsulatedIteratorTest {

	@Test
	public void projectionAndDuplicateEliminationResetThroughTheQuery() throws Exception {
		Connection con = DriverManager.getConnection("jdbc:h2:mem:");
		SQLIterator input = new SQLIterator(con,
				"SELECT X AS A, MOD(X, 3) AS B FROM SYSTEM_RANGE(1, 9) ORDER BY X");
		TupleIterator it = new DuplicateEliminationIterator(new ProjectionIterator(input, new String[] { "B" }));
		assertEquals("B", it.getMetaData().getColumnName(0));
		// B is X mod 3 over 1 to 9, so the nine rows hold only 0, 1 and 2, and duplicate
		// elimination keeps three.
		assertEquals(3, ListWriter.getList(it).size());
		it.reset();
		List<Tuple> again = ListWriter.getList(it);
		assertEquals(3, again.size());
		// After the reset the first value is 1, the B of the row X=1, so the query was read again
		// from its first row.
		assertEquals(1, again.get(0).getValue(0).getInt());
		it.close();
		con.close();
	}

	@Test(expected = NullPointerException.class)
	public void closeReachesTheInput() {
		CollectionIterator input = new CollectionIterator(new java.util.ArrayList<Tuple>());
		new ProjectionIterator(input, new int[] { 0 }).close();
		// a closed CollectionIterator has no tuples left to look at
		input.hasNext();
	}
}
