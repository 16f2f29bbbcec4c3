/*
 * Connects to a DB2 server by host, port and database through the JCC driver with user
 * credentials, and writes tuples through an SQLWriter bound to that connection. If preparing the
 * statement fails, the connection is closed, any error from closing it is attached as suppressed,
 * and the original error is rethrown.
 */
package data.writer;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DB2JccWriter extends EncapsulatedWriter {

	private Connection con;
	
	public DB2JccWriter(String hostName, int port, String dbName, String userName, String password, 
			String sql) throws ClassNotFoundException, SQLException {
		Class.forName("com.ibm.db2.jcc.DB2Driver");
		this.con=DriverManager.getConnection("jdbc:db2://"+hostName+":"+port+"/"+dbName, userName, password);
		try {
			this.writer=new SQLWriter(con, sql);
		} catch (SQLException e) {
			try {
				con.close();
			} catch (SQLException closeError) {
				e.addSuppressed(closeError);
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
	
	/**
	 * Returns the open connection, or null once close has closed it without error.
	 */
	public Connection getConnection() {
		return con;
	}
}
