package sql.rewrite;

import evaluation.MainOutput;

import org.junit.Assert;
import org.junit.Test;

/**
 * Runs sql.rewrite.Test, which prints the grouping sets of five attributes taken three at a time.
 */
public class GroupingSetsDemoTest {

	@Test
	public void mainPrintsTenGroupingSets() throws Throwable {
		String out = MainOutput.of(sql.rewrite.Test.class).trim();
		Assert.assertTrue(out, out.startsWith("GROUPING SETS ((P_TYPE,RS_NAME,RC_NAME),(P_TYPE,RS_NAME,L_RETURNFLAG),"));
		Assert.assertTrue(out, out.endsWith("(RC_NAME,L_RETURNFLAG,O_ORDERPRIORITY))"));
		Assert.assertEquals(10, out.split("\\),\\(").length);
	}
}
