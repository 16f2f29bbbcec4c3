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
 * The program's test 4: a linked Bernoulli sample of PARTSUPP and PART of the stand-in database
 * g0_1z1_0, resized to 10000, ..., 90000 rows with the exact size function and with the upper
 * bound from the table cardinalities.
 */
public class ReferenceSamplingEvaluationTest {

	@ClassRule
	public static FreshDatabases databases = new FreshDatabases();

	@Test
	public void polyBlockResizerMeetsEachSize() throws Throwable {
		String text = MainOutput.of(ReferenceSamplingEvaluation.class, "4");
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
