package sampling.schema.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import evaluation.FreshDatabases;
import evaluation.MainOutput;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * The program's test 11: join synopsis and linked Bernoulli sample of the 13 CDBS tables (10350
 * rows) of the stand-in database ssdbm08, the size shared out equally among the tables.
 */
public class SSDBM08EvaluationTest {

	@ClassRule
	public static FreshDatabases databases = new FreshDatabases();

	@Test
	public void expectedSynopsisSizeCDBS() throws Throwable {
		String text = MainOutput.of(SSDBM08Evaluation.class, "11");
		// sampling fraction, sample size, reference table size of JS and of LB
		Matcher m = Pattern.compile("(?m)^([\\d.]+)\t([\\d.]+)\t([\\d.E-]+)\t([\\d.E-]+)$").matcher(text);
		int rows = 0;
		while (m.find()) {
			rows++;
			double fraction = Double.parseDouble(m.group(1));
			assertEquals(m.group(), Math.round(10350 * fraction), Double.parseDouble(m.group(2)), 1e-6);
			// linked Bernoulli reuses sampled tuples for references, the join synopsis does not
			double js = Double.parseDouble(m.group(3));
			double lb = Double.parseDouble(m.group(4));
			assertTrue(m.group(), 0 < lb && lb < js);
		}
		assertEquals(text, 9, rows);
		assertTrue(text.endsWith("# finished" + System.lineSeparator()));
	}

	@Test
	public void numberOfTablesCDBSEndsWithAllFourteenTables() throws Throwable {
		String text = MainOutput.of(SSDBM08Evaluation.class, "13");
		// the sample size with 14 tables: 1 % of the 11550 rows of all 14 CDBS tables
		Matcher m = Pattern.compile("(?m)^(JS|LB)\t14\t0.01\t([\\d.]+)\t").matcher(text);
		for (int i = 0; i < 2; i++) {
			assertTrue(text, m.find());
			assertEquals(m.group(), 116, Double.parseDouble(m.group(2)), 1e-6);
		}
	}
}
