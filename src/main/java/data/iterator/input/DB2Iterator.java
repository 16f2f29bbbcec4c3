package data.iterator.input;

import data.iterator.EncapsulatedIterator;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Reads the rows of a SQL query over a DB2 connection that this iterator opens and owns: remote
 * through the JCC driver, or local through the app driver.
 */
public class DB2Iterator extends EncapsulatedIterator {

	private Connection con;

	public DB2Iterator(String hostName, int port, String dbName, String userName, String password,
			String sql) throws ClassNotFoundException, SQLException {
		Class.forName("com.ibm.db2.jcc.DB2Driver");
		this.con=DriverManager.getConnection("jdbc:db2://"+hostName+":"+port+"/"+dbName, userName, password);
		this.iterator=query(sql);
	}

	public DB2Iterator(String dbName, String sql) throws ClassNotFoundException, SQLException {
		Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
		this.con=DriverManager.getConnection("jdbc:db2:"+dbName);
		this.iterator=query(sql);
	}

	/**
	 * Runs the query on the connection just opened, and closes the connection when it fails.
	 */
	private SQLIterator query(String sql) throws SQLException {
		try {
			return new SQLIterator(con, sql);
		} catch (SQLException | RuntimeException e) {
			try {
				con.close();
			} catch (SQLException e2) {
				e.addSuppressed(e2);
			}
			throw e;
		}
	}

	@Override
	public void close() {
		// The statement is closed first, then the connection it ran on.
		super.close();
		try {
			con.close();
			con=null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
