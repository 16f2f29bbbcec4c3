/*
 * Opens a local DB2 connection by database name through the app driver and sends every tuple to an
 * SQLWriter that runs the given statement on it. If preparing the statement fails, the connection
 * is closed before the error is rethrown. Closing shuts the statement writer first, then the
 * connection.
 */
package data.writer;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DB2AppWriter extends EncapsulatedWriter {
	
	private Connection con;

	public DB2AppWriter(String dbName, String sql)
			throws ClassNotFoundException, SQLException {
		Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
		this.con=DriverManager.getConnection("jdbc:db2:"+dbName);
		try {
			this.writer=new SQLWriter(con, sql);
		} catch (SQLException e) {
			try {
				con.close();
			} catch (SQLException ignored) {
			}
			throw e;
		}
	}

	@Override
	public void close() throws IOException {
		try {
			super.close();
		} finally {
			try {
				con.close();
				con=null;
			} catch (SQLException e) {
				e.printStackTrace();
				throw new IOException(e.getMessage());
			}
		}
	}
}
