/*
 * Binds each tuple's values, in iteration order, to the parameters of one prepared statement and
 * executes one update per tuple. SQL failures are printed and rethrown as IOException. The
 * connection is owned by the caller, and close only closes the statement.
 */
package data.writer;

import data.iterator.TupleIterator;
import data.type.Tuple;
import data.type.Value;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SQLWriter implements TupleWriter {
	
	private PreparedStatement stmt;

	public SQLWriter(Connection dbCon, String sql) throws SQLException {
		this.stmt = dbCon.prepareStatement(sql);
	}

	public void write(Tuple tuple) throws IOException {
		// JDBC parameter indexes start at 1, so a tuple's first value binds to parameter 1.
		int column=1;
		try {
			for (Value value: tuple) {
				stmt.setObject(column, value.getObject());
				++column;
			}
			stmt.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
	}

	public void writeAll(TupleIterator tuples) throws IOException {
		while (tuples.hasNext()) {
			write(tuples.next());
		}
	}

	public void close() throws IOException {
		try {
			stmt.close();
			stmt=null;
		} catch (SQLException e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
	}
}
