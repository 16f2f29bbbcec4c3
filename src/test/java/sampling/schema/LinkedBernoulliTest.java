package sampling.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import evaluation.FreshDatabases;
import evaluation.MainOutput;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * The program's main: a linked Bernoulli sample of six TPC-H tables of the stand-in database
 * g0_1z0_0, with the inclusion of each NATION key.
 */
public class LinkedBernoulliTest {

	@ClassRule
	public static FreshDatabases databases = new FreshDatabases();

	@Test
	public void mainPrintsEveryNationKey() throws Throwable {
		String text = MainOutput.of(LinkedBernoulli.class);
		// "key: expected p. found f", f being 0 or 1 after the one run
		Matcher m = Pattern.compile("(?m)^(\\d+): expected ([\\d.E-]+)\\. found ([01])\\.0$").matcher(text);
		int keys = 0;
		while (m.find()) {
			keys++;
			double p = Double.parseDouble(m.group(2));
			assertTrue(text, p >= 0.1 && p <= 1.0);
		}
		assertEquals(text, 25, keys);
	}
}
