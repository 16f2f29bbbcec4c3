/*
 * Runs ConciseSample's main, splits its output at COUNTING into the two samples and, for each,
 * counts SINGLETON and MULTIPLE lines, checks the printed Size against the summed counts and
 * checks the footprint.
 */
package sampling.concise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import evaluation.FreshDatabases;
import evaluation.MainOutput;

import org.junit.Rule;
import org.junit.Test;

/**
 * The program's main: a concise and a counting sample of RG.LINEITEM(L_PARTKEY) in the stand-in
 * tpch database, each within its footprint of 20.
 */
public class ConciseSampleTest {

	@Rule
	public FreshDatabases databases = new FreshDatabases();

	@Test
	public void mainPrintsBothSamplesWithinTheFootprint() throws Throwable {
		String text = MainOutput.of(ConciseSample.class);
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
			// A singleton takes one slot and a value with its count takes two, so this sum is the
			// footprint.
			assertTrue(text, singletons + 2 * multiples <= 20);
		}
	}
}
