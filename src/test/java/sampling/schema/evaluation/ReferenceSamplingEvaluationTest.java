package sampling.schema.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
 * The program's test 4: a linked Bernoulli sample of PARTSUPP and PART of the stand-in database
 * g0_1z1_0, resized to 10000, ..., 90000 rows with the exact size function and with the upper
 * bound from the table cardinalities.
 */
public class ReferenceSamplingEvaluationTest {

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
	public void polyBlockResizerMeetsEachSize() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try {
			ReferenceSamplingEvaluation.main(new String[] { "4" });
		} finally {
			System.setOut(out);
		}
		String text = buffer.toString();
		// LB, function, q of PARTSUPP and PART, their mean, sample, reference table and total size
		Matcher m = Pattern.compile("(?m)^LB\t(EXACT|UPPER)(\t[^\t\n]+){5}\t([^\t\n]+)$").matcher(text);
		int rows = 0;
		while (m.find()) {
			int size = 10000 * (rows % 9 + 1);
			double total = Double.parseDouble(m.group(3));
			assertEquals(rows < 9 ? "EXACT" : "UPPER", m.group(1));
			// the exact size is met; the upper bound keeps the real size below the target
			if (rows < 9)
				assertEquals(m.group(), size, total, 0.01 * size);
			else
				assertTrue(m.group(), total > 0.5 * size && total < 1.01 * size);
			rows++;
		}
		assertEquals(text, 18, rows);
	}
}
