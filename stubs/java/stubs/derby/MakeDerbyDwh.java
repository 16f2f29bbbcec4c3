package stubs.derby;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Builds a small stand-in for the embedded Derby database that
 * sampling.outliers.evaluation.Comad06Evaluation tests 6 and 61 open at the code's path
 * /home/evaluser/projects/derby-demo/build/dwh (a retail data warehouse split by period), which
 * can't be had here. For each period i of 47 it writes, in the schema DERBY: P<i>, the period's
 * rows of the fact table (150 to 250); S<i>_01_O, its outliers (the 2 % of the complete rows with
 * the most units sold); and S<i>_01, a simple random sample of the other complete rows, so that
 * outliers and sample together hold a tenth of the period's rows. Values are made as
 * stubs/db/dwh.sql makes them; in about 2 % of the rows one measure is missing. Seeded, so every
 * run writes the same rows; the tables are dropped and made again when they exist.
 * <p>
 * Run: mvn -q compile exec:java -Dexec.mainClass=stubs.derby.MakeDerbyDwh
 */
public class MakeDerbyDwh {

	private static final String URL = "jdbc:derby:/home/evaluser/projects/derby-demo/build/dwh";
	private static final int PERIODS = 47;
	private static final String COLUMNS = "(PERIOD_ID BIGINT NOT NULL, ITEM_ID INT NOT NULL, "
			+ "OUTLET_ID INT NOT NULL, PROJECT_ID INT NOT NULL, PD_PRICE_UNITS_EUR DECIMAL(12,2), "
			+ "PD_STOCK_OLD_UNITS INT, PD_PURCHASE_UNITS INT, PD_SALES_UNITS INT, "
			+ "PD_STOCK_NEW_UNITS INT)";

	public static void main(String[] args) throws SQLException {
		Random random = new Random(20060314);
		Connection con = DriverManager.getConnection(URL + ";create=true");
		con.setAutoCommit(false);
		Statement stmt = con.createStatement();
		if (!con.getMetaData().getSchemas(null, "DERBY").next())
			stmt.executeUpdate("CREATE SCHEMA DERBY");
		int total = 0;
		for (int i = 1; i <= PERIODS; i++) {
			long periodId = ((2003 + (i - 1) / 12) * 100 + (i - 1) % 12 + 1) * 1000000L;
			List<Object[]> rows = new ArrayList<Object[]>();
			int noRows = 150 + random.nextInt(101);
			for (int r = 0; r < noRows; r++)
				rows.add(row(random, periodId));

			List<Object[]> complete = new ArrayList<Object[]>();
			for (Object[] row : rows)
				if (row[4] != null && row[5] != null && row[6] != null && row[7] != null)
					complete.add(row);
			// Most units sold first; the outliers are the head, the sample comes from the rest.
			Collections.sort(complete, (a, b) -> (Integer) b[7] - (Integer) a[7]);
			int noOutliers = Math.max(1, complete.size() / 50);
			List<Object[]> outliers = complete.subList(0, noOutliers);
			List<Object[]> rest = new ArrayList<Object[]>(complete.subList(noOutliers, complete.size()));
			Collections.shuffle(rest, random);
			List<Object[]> sample = rest.subList(0, noRows / 10 - noOutliers);

			write(stmt, con, "DERBY.P" + i, rows);
			write(stmt, con, "DERBY.S" + i + "_01_O", outliers);
			write(stmt, con, "DERBY.S" + i + "_01", sample);
			con.commit();
			total += rows.size();
		}
		stmt.close();
		con.close();
		try {
			DriverManager.getConnection("jdbc:derby:;shutdown=true");
		} catch (SQLException e) {
			// Derby reports a clean shutdown as this exception (SQL state XJ015).
		}
		System.out.println(URL.substring("jdbc:derby:".length()) + ": " + PERIODS + " periods, "
				+ total + " rows");
	}

	/**
	 * PERIOD_ID, ITEM_ID, OUTLET_ID, PROJECT_ID and the five measures: a log-normal price around
	 * 12 EUR and unit counts with heavy (Pareto) tails; in about 2 % of the rows one of the four
	 * measures that the code filters on is missing.
	 */
	private static Object[] row(Random random, long periodId) {
		double price = Math.exp(2.5 + random.nextGaussian());
		int stockOld = (int) Math.floor(4 / Math.pow(1 - random.nextDouble(), 0.7)) - 4;
		int purchase = (int) Math.floor(2 / Math.pow(1 - random.nextDouble(), 0.6)) - 2;
		int sales = (int) Math.floor(2 / Math.pow(1 - random.nextDouble(), 0.6)) - 2;
		Object[] row = {periodId, 1 + random.nextInt(5000), 1 + random.nextInt(300), 293,
				BigDecimal.valueOf(Math.round(price * 100), 2), stockOld, purchase, sales,
				Math.max(0, stockOld + purchase - sales)};
		int missing = random.nextInt(200);
		if (missing < 4)
			row[4 + missing] = null;
		return row;
	}

	private static void write(Statement stmt, Connection con, String table, List<Object[]> rows)
			throws SQLException {
		try {
			stmt.executeUpdate("DROP TABLE " + table);
		} catch (SQLException e) {
			// The table does not exist yet (SQL state 42Y55); Derby undoes only this statement.
		}
		stmt.executeUpdate("CREATE TABLE " + table + " " + COLUMNS);
		PreparedStatement insert = con.prepareStatement("INSERT INTO " + table
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
		for (Object[] row : rows) {
			for (int c = 0; c < row.length; c++) {
				if (row[c] == null)
					insert.setNull(c + 1, c == 4 ? Types.DECIMAL : Types.INTEGER);
				else
					insert.setObject(c + 1, row[c]);
			}
			insert.addBatch();
		}
		insert.executeBatch();
		insert.close();
	}
}
