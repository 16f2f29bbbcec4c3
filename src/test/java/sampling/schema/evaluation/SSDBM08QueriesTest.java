package sampling.schema.evaluation;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The program's main, with three repetitions instead of 1000: the four aggregates of the stand-in
 * database ssdbm08, exact and estimated from samples.
 */
public class SSDBM08QueriesTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void useFreshDatabases() {
		System.setProperty("stubs.db.dir", folder.getRoot().getPath());
	}

	@AfterClass
	public static void restoreDatabaseFolder() throws Exception {
		SSDBM08Queries.con.close();
		System.clearProperty("stubs.db.dir");
	}

	@Test
	public void mainEstimatesEachQuery() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		int repetitions = SSDBM08Queries.REPETITIONS;
		SSDBM08Queries.REPETITIONS = 3;
		try {
			SSDBM08Queries.main(new String[0]);
		} finally {
			SSDBM08Queries.REPETITIONS = repetitions;
			System.setOut(out);
		}
		String text = buffer.toString();
		// algorithm, query, sample size, estimate, exact result
		Matcher m = Pattern.compile("(?m)^\\S+\tq(\\d)\t\\d+\t(\\S+)\t(\\S+)$").matcher(text);
		int rows = 0;
		while (m.find()) {
			assertEquals(m.group(), 1 + rows / 9, Integer.parseInt(m.group(1)));
			// the samples hold a third or more of the rows the queries aggregate
			double exact = Double.parseDouble(m.group(3));
			assertEquals(m.group(), exact, Double.parseDouble(m.group(2)), 0.1 * exact);
			rows++;
		}
		assertEquals(text, 4 * 3 * 3, rows);
	}
}
