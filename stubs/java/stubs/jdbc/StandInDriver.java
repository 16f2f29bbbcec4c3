package stubs.jdbc;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in for the DB2 and Oracle JDBC drivers, whose servers and data can't be had here. It
 * accepts the servers' URLs, ignores host, port, user and password (no address the code names is
 * ever called), and hands the connection on to an embedded H2 database file named after the URL's
 * database, in the server's compatibility mode. The folder of the files is the system property
 * stubs.db.dir (default target/db). A new file is filled from the script db/NAME.sql on the
 * classpath (stubs/db/), where one exists. As on DB2, the default schema is the one named like
 * the user, when it exists.
 */
public abstract class StandInDriver implements Driver {

	private final String prefix;
	private final String mode;
	private final String filePrefix;

	protected StandInDriver(String prefix, String mode, String filePrefix) {
		this.prefix = prefix;
		this.mode = mode;
		this.filePrefix = filePrefix;
	}

	protected static void register(Driver driver) {
		try {
			DriverManager.registerDriver(driver);
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** The database name in a URL that this driver accepts. */
	protected abstract String databaseName(String rest);

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(prefix);
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		String name = databaseName(url.substring(prefix.length())).toLowerCase();
		File dir = new File(System.getProperty("stubs.db.dir", "target/db"));
		File file = new File(dir, filePrefix + name);
		boolean isNew = !new File(file.getPath() + ".mv.db").exists();
		// VALUE names columns on DB2, where it is not reserved as it is in H2.
		Connection con = DriverManager.getConnection("jdbc:h2:file:" + file.getAbsolutePath()
				+ ";MODE=" + mode + ";DATABASE_TO_UPPER=TRUE;NON_KEYWORDS=VALUE", "sa", "");
		Statement stmt = con.createStatement();
		if (isNew && getClass().getResource("/db/" + filePrefix + name + ".sql") != null)
			stmt.execute("RUNSCRIPT FROM 'classpath:/db/" + filePrefix + name + ".sql'");
		String user = info.getProperty("user");
		if (user != null) {
			ResultSet rs = con.getMetaData().getSchemas(null, user.toUpperCase());
			if (rs.next())
				stmt.execute("SET SCHEMA \"" + rs.getString(1) + "\"");
			rs.close();
		}
		stmt.close();
		return con;
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
