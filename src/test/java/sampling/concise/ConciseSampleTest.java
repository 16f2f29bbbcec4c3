package sampling.concise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The program's main: a concise and a counting sample of RG.LINEITEM(L_PARTKEY) in the stand-in
 * tpch database, each within its footprint of 20.
 */
public class ConciseSampleTest {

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
	public void mainPrintsBothSamplesWithinTheFootprint() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try {
			ConciseSample.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String text = buffer.toString();
		String[] samples = text.split("COUNTING");
		assertEquals(text, 2, samples.length);
		for (String sample : samples) {
			int singletons = 0, multiples = 0, size = 0;
			String part = "";
			for (String line : sample.split("\n")) {
				if (line.equals("SINGLETON") || line.equals("MULTIPLE"))
					part = line;
				else if (line.startsWith("Size: "))
					assertEquals(text, size, Integer.parseInt(line.substring(6)));
				else if (line.isEmpty() || line.startsWith("-"))
					continue;
				else if (part.equals("SINGLETON")) {
					singletons++;
					size++;
				} else if (part.equals("MULTIPLE")) {
					multiples++;
					// concise "value: count (estimate)", counting "value (count)"
					String count = line.contains(":") ? line.replaceAll(".*: (\\d+) .*", "$1")
							: line.replaceAll(".*\\((\\d+)\\)", "$1");
					size += Integer.parseInt(count);
				}
			}
			assertTrue(text, singletons + multiples > 0);
			assertTrue(text, singletons + 2 * multiples <= 20);
		}
	}
}
