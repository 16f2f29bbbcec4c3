/*
 * Builds a parameterised INSERT with one ? per column; for example, table T with 3 columns gives
 * "INSERT INTO T VALUES (?,?,?)".
 */
package sql;

public class SqlGenerator {
	public static String generateInsertStatement(String tableName, int columnCount) {
		String result = "";
		result += "INSERT INTO " + tableName + " VALUES (";
		for (int i=0; i<columnCount; i++) {
			result += "?";
			if (i < columnCount-1) result += ",";
		}
		result += ")";
		return result;
	}
}
