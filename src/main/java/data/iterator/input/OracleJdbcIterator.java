/*
 * Opens a JDBC thin connection from host, port and SID, then runs the query on it through
 * SQLIterator. The connection is closed when the query fails, and again when this iterator closes,
 * after the wrapped iterator.
 */
package data.iterator.input;

import data.iterator.EncapsulatedIterator;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Reads the rows of a SQL query over an Oracle thin connection that this iterator opens and owns.
 */
public class OracleJdbcIterator extends EncapsulatedIterator {

	private Connection con;

	public OracleJdbcIterator(String hostName, int port, String sid, String userName, String password,
			String sql) throws ClassNotFoundException, SQLException {
		Class.forName("oracle.jdbc.driver.OracleDriver");
		this.con=DriverManager.getConnection("jdbc:oracle:thin:@"+hostName+":"+port+":"+sid, userName, password);
		try {
			this.iterator=new SQLIterator(con, sql);
		} catch (Throwable t) {
			try {
				con.close();
			} catch (SQLException e) {
				t.addSuppressed(e);
			}
			// Rethrows the original failure, with any close error attached as suppressed, so the
			// caller sees why the query failed.
			throw t;
		}
	}

	@Override
	public void close() {
		super.close();
		try {
			con.close();
			con=null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
