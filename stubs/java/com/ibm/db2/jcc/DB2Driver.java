package com.ibm.db2.jcc;

import stubs.jdbc.StandInDriver;

/**
 * Stand-in for IBM DB2's JCC driver (URL jdbc:db2://HOST:PORT/DB, or jdbc:db2:DB as JCC also
 * takes for a local database): see StandInDriver.
 */
public class DB2Driver extends StandInDriver {

	static {
		register(new DB2Driver());
	}

	public DB2Driver() {
		super("jdbc:db2:", "DB2", "");
	}

	protected String databaseName(String rest) {
		// //HOST:PORT/DB or DB, possibly followed by :properties;
		String db = rest.startsWith("//") ? rest.substring(rest.indexOf('/', 2) + 1) : rest;
		return db.split("[:;]")[0];
	}
}
