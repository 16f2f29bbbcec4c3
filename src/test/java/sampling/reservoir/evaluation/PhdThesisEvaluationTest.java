package sampling.reservoir.evaluation;

import evaluation.MainOutput;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Assert;
import org.junit.Test;

/**
 * Starts PhdThesisEvaluation from its main with a test number; tests 2 and 3 only print a notice.
 */
public class PhdThesisEvaluationTest {

	@Test
	public void mainRunsTheTestNamedByItsArgument() throws Throwable {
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
}
