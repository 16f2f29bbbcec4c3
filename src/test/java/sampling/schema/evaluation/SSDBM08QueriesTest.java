package sampling.schema.evaluation;

import static org.junit.Assert.assertEquals;

import evaluation.FreshDatabases;
import evaluation.MainOutput;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * The program's main, with three repetitions instead of 1000: the four aggregates of the stand-in
 * database ssdbm08, exact and estimated from samples.
 */
public class SSDBM08QueriesTest {

	@ClassRule
	public static FreshDatabases databases = new FreshDatabases();

	@AfterClass
	public static void closeConnection() throws Exception {
		SSDBM08Queries.con.close();
	}

	@Test
	public void mainEstimatesEachQuery() throws Throwable {
		int repetitions = SSDBM08Queries.REPETITIONS;
		SSDBM08Queries.REPETITIONS = 3;
		String text;
		try {
			text = MainOutput.of(SSDBM08Queries.class);
		} finally {
			SSDBM08Queries.REPETITIONS = repetitions;
		}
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
