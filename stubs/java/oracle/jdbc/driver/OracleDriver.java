package oracle.jdbc.driver;

import stubs.jdbc.StandInDriver;

/**
 * Stand-in for Oracle's thin driver (URL jdbc:oracle:thin:@HOST:PORT:SID): see StandInDriver.
 * Its databases are the files oracle-SID.
 */
public class OracleDriver extends StandInDriver {

	static {
		register(new OracleDriver());
	}

	public OracleDriver() {
		super("jdbc:oracle:thin:@", "Oracle", "oracle-");
	}

	protected String databaseName(String rest) {
		return rest.substring(rest.lastIndexOf(':') + 1);
	}
}
