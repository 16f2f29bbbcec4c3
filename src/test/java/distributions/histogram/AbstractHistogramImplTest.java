package distributions.histogram;

import static org.junit.Assert.assertEquals;

import evaluation.FreshDatabases;
import evaluation.MainOutput;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;

/**
 * The program's main: an equi-height histogram of RG.LINEITEM(L_EXTENDEDPRICE) in the stand-in
 * tpch database.
 */
public class AbstractHistogramImplTest {

	@Rule
	public FreshDatabases databases = new FreshDatabases();

	@Test
	public void mainPrintsTenBucketsHoldingAllLineitems() throws Throwable {
		String text = MainOutput.of(AbstractHistogramImpl.class);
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
