package relational.schema;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The program's main: the schema graph that LINEITEM, ORDERS and CUSTOMER reach through their
 * foreign keys in the stand-in database g0_1z1_5.
 */
public class SchemaGraphTest {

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
	public void mainPullsInEveryReferencedTable() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try {
			SchemaGraph.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String text = buffer.toString();
		// not restricted to the three tables named: the tables they reference come in too
		for (String line : new String[] { "LINEITEM: [ORDERS, PARTSUPP]", "PARTSUPP: [PART, SUPPLIER]",
				"CUSTOMER: [NATION]", "NATION: [CUSTOMER]", "SUPPLIER: [PARTSUPP]" })
			assertTrue(text, text.contains(line + System.lineSeparator()));
		assertTrue(text, text.contains("Base tables" + System.lineSeparator() + "[LINEITEM]"));
	}
}
