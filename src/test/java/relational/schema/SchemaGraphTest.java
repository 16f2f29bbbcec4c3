package relational.schema;

import static org.junit.Assert.assertTrue;

import evaluation.FreshDatabases;
import evaluation.MainOutput;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * The program's main: the schema graph that LINEITEM, ORDERS and CUSTOMER reach through their
 * foreign keys in the stand-in database g0_1z1_5.
 */
public class SchemaGraphTest {

	@ClassRule
	public static FreshDatabases databases = new FreshDatabases();

	@Test
	public void mainPullsInEveryReferencedTable() throws Throwable {
		String text = MainOutput.of(SchemaGraph.class);
		// not restricted to the three tables named: the tables they reference come in too
		for (String line : new String[] { "LINEITEM: [ORDERS, PARTSUPP]", "PARTSUPP: [PART, SUPPLIER]",
				"CUSTOMER: [NATION]", "NATION: [CUSTOMER]", "SUPPLIER: [PARTSUPP]" })
			assertTrue(text, text.contains(line + System.lineSeparator()));
		assertTrue(text, text.contains("Base tables" + System.lineSeparator() + "[LINEITEM]"));
	}
}
