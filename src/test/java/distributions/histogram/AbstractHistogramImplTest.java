package distributions.histogram;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The program's main: an equi-height histogram of RG.LINEITEM(L_EXTENDEDPRICE) in the stand-in
 * tpch database.
 */
public class AbstractHistogramImplTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void useFreshDatabases() {
		System.setProperty("stubs.db.dir", folder.getRoot().getPath());
	}

	@After
	public void restoreDatabaseFolder() {
		System.clearProperty("stubs.db.dir");
	}

	@Test
	public void mainPrintsTenBucketsHoldingAllLineitems() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try {
			AbstractHistogramImpl.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String text = buffer.toString();
		int buckets = 0;
		int values = 0;
		// range buckets "[low:high]: N values, D distinct", singleton buckets "value: N"
		Matcher m = Pattern.compile("(?m)^(?:\\[.*\\]: (\\d+) values.*|[\\d.]+: (\\d+))$").matcher(text);
		while (m.find()) {
			buckets++;
			values += Integer.parseInt(m.group(1) != null ? m.group(1) : m.group(2));
		}
		assertEquals(text, 10, buckets);
		assertEquals(2000, values);
	}
}
