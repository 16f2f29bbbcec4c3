package sampling.reservoir.evaluation;

import evaluation.MainOutput;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

/**
 * Starts Edbt06Evaluation test 0 (a hundred runs of 10^8 operations) and reads its rows after the
 * first 100000 operations.
 */
public class Edbt06EvaluationTest {

	@Test
	public void test0CountsTheAccessesOfEverySample() throws Exception {
		Map<String, Long> accesses = new HashMap<String, Long>();
		for (String line : MainOutput.linesUpTo("100000\t\tCANDD", Edbt06Evaluation.class, "0")) {
			// OPS, METHOD, then the sequential and random reads and writes.
			String[] cells = line.split("\t\t");
			if (cells[0].equals("100000")) {
				long sum = 0;
				for (int i = 2; i <= 5; i++) {
					sum += Long.parseLong(cells[i]);
				}
				accesses.put(cells[1], sum);
			}
		}
		// The immediate sample, the full log and the candidate log have all been written to.
		Assert.assertTrue(accesses.toString(), accesses.get("IMMDT") > 0);
		Assert.assertTrue(accesses.toString(), accesses.get("FULL") > 0);
		Assert.assertTrue(accesses.toString(), accesses.get("CAND") > 0);
	}
}
