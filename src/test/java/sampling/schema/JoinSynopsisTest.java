package sampling.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import evaluation.FreshDatabases;
import evaluation.MainOutput;

import java.util.Arrays;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * The program's main: a join synopsis of five TPC-H tables of the stand-in database g0_1z1_5.
 */
public class JoinSynopsisTest {

	@ClassRule
	public static FreshDatabases databases = new FreshDatabases();

	@Test
	public void mainSamplesFiveTables() throws Throwable {
		String text = MainOutput.of(JoinSynopsis.class);
		Matcher m = Pattern.compile("# Tables: \\[(.*)\\]").matcher(text);
		assertTrue(text, m.find());
		// the graph is restricted to the five tables named, so PART stays out
		assertEquals("[CUSTOMER, LINEITEM, ORDERS, PARTSUPP, SUPPLIER]",
				new TreeSet<String>(Arrays.asList(m.group(1).split(", "))).toString());
		assertTrue(text, text.contains("# Total time: "));
	}
}
