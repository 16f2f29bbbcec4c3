/*
 * Runs the mains of Totals and both random number converters through MainOutput and checks what
 * they print against values worked out by hand.
 */
package math;

import evaluation.MainOutput;

import math.random.DoubleRandomNumberConverter;
import math.random.IntegerRandomNumberConverter;

import org.junit.Assert;
import org.junit.Test;

/**
 * Runs the demonstrations of Totals and of the random number converters.
 */
public class MathDemosTest {

	@Test
	public void totalsMainPrintsThePowerSumsAndTheVariance() throws Throwable {
		// 1, 2 and 10: count 3, sum 13, sum of squares 105, variance 105/3 - (13/3)^2.
		String[] lines = MainOutput.lines(Totals.class);
		Assert.assertEquals("3.0", lines[0]);
		Assert.assertEquals("13.0", lines[1]);
		Assert.assertEquals("105.0", lines[2]);
		// 35 is 105/3 and 169/9.0 is (13/3)^2, so the variance is about 16.22, compared as a
		// number within 1e-12 rather than as text.
		Assert.assertEquals(35 - 169 / 9.0, Double.parseDouble(lines[3]), 1e-12);
	}

	@Test
	public void randomNumberConvertersMainsPrintTheirBounds() throws Throwable {
		String[] lines = MainOutput.lines(DoubleRandomNumberConverter.class);
		Assert.assertEquals("[0:1]   : 0.0 1.0", lines[0]);
		// Only this prefix is fixed; the digits after it are not checked.
		Assert.assertTrue(lines[3], lines[3].startsWith("(0:1)   : 2.3283064"));
		Assert.assertEquals("(-10:20): -10.0 20.0", lines[4]);
		Assert.assertEquals("[0:100)   : 0 99", MainOutput.of(IntegerRandomNumberConverter.class).trim());
	}
}
