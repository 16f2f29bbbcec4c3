package sampling.reservoir.evaluation;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

/**
 * Starts Edbt06Evaluation test 0 (a hundred runs of 10^8 operations) in its own JVM, reads its rows
 * after the first 100000 operations and stops it.
 */
public class Edbt06EvaluationTest {

	@Test
	public void test0CountsTheAccessesOfEverySample() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
				Edbt06Evaluation.class.getName(), "0").redirectErrorStream(true).start();
		Map<String, Long> accesses = new HashMap<String, Long>();
		try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
			String line;
			while ((line = out.readLine()) != null && !accesses.containsKey("CANDD")) {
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
		} finally {
			process.destroyForcibly();
		}
		// The immediate sample, the full log and the candidate log have all been written to.
		Assert.assertTrue(accesses.toString(), accesses.get("IMMDT") > 0);
		Assert.assertTrue(accesses.toString(), accesses.get("FULL") > 0);
		Assert.assertTrue(accesses.toString(), accesses.get("CAND") > 0);
	}
}
