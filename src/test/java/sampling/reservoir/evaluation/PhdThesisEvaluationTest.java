package sampling.reservoir.evaluation;

import evaluation.MainOutput;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

/**
 * Starts PhdThesisEvaluation from its main with a test number.
 */
public class PhdThesisEvaluationTest {

	@Test
	public void mainRunsTheTestNamedByItsArgument() throws Throwable {
		// Tests 2 and 3 only print a notice.
		PrintStream err = System.err;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setErr(new PrintStream(buffer, true));
		try {
			MainOutput.of(PhdThesisEvaluation.class, "2");
		} finally {
			System.setErr(err);
		}
		Assert.assertEquals("Tests not reimplemented. See Vldbj07Evaluation", buffer.toString().trim());
	}

	@Test
	public void test1SweepsTheDatabaseSizesInSteps() throws Exception {
		// Test 1 runs for hours; its header lists the sizes, 200000 to 10000000 in steps of 100000.
		List<String> lines = MainOutput.linesUpTo("# db sizes", PhdThesisEvaluation.class, "1");
		String[] sizes = lines.get(lines.size() - 1).substring("# db sizes      = ".length()).trim().split(" ");
		Assert.assertEquals(99, sizes.length);
		for (int i = 0; i < sizes.length; i++) {
			Assert.assertEquals(200000 + 100000 * i, Integer.parseInt(sizes[i]));
		}
	}

	@Test
	public void test4AveragesSizeAndMissOverTheSameClusterSteps() throws Exception {
		// The population stays near 10^7, so each step's size and miss add up to targetSize 100000.
		List<String> lines = MainOutput.linesUpTo("RP\t2\t", PhdThesisEvaluation.class, "4");
		String[] cells = lines.get(lines.size() - 1).split("\t");
		Assert.assertEquals(100000, Double.parseDouble(cells[5]) + Double.parseDouble(cells[6]), 1e-6);
	}
}
