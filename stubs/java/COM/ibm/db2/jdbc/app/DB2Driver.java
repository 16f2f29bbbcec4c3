package COM.ibm.db2.jdbc.app;

import stubs.jdbc.StandInDriver;

/**
 * Stand-in for IBM DB2's older local (app) driver (URL jdbc:db2:DB): see StandInDriver.
 */
public class DB2Driver extends StandInDriver {

	static {
		register(new DB2Driver());
	}

	public DB2Driver() {
		super("jdbc:db2:", "DB2", "");
	}

	public boolean acceptsURL(String url) {
		// jdbc:db2://HOST:PORT/DB belongs to the JCC driver
		return super.acceptsURL(url) && !url.startsWith("jdbc:db2://");
	}

	protected String databaseName(String rest) {
		return rest;
	}
}
