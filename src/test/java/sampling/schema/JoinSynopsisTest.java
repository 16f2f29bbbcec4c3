package sampling.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The program's main: a join synopsis of five TPC-H tables of the stand-in database g0_1z1_5.
 */
public class JoinSynopsisTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void useFreshDatabases() {
		System.setProperty("stubs.db.dir", folder.getRoot().getPath());
	}

	@AfterClass
	public static void restoreDatabaseFolder() {
		System.clearProperty("stubs.db.dir");
	}

	@Test
	public void mainSamplesFiveTables() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try {
			JoinSynopsis.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String text = buffer.toString();
		Matcher m = Pattern.compile("# Tables: \\[(.*)\\]").matcher(text);
		assertTrue(text, m.find());
		// the graph is restricted to the five tables named, so PART stays out
		assertEquals("[CUSTOMER, LINEITEM, ORDERS, PARTSUPP, SUPPLIER]",
				new TreeSet<String>(Arrays.asList(m.group(1).split(", "))).toString());
		assertTrue(text, text.contains("# Total time: "));
	}
}
