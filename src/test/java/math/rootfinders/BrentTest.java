package math.rootfinders;

import static org.junit.Assert.assertEquals;

import math.functions.MonadicFunction;

import org.junit.Test;

/**
 * Brent as PolyBlockOptimizer.cut uses it: a bracketed root, and without a sign change the
 * secant point, which lies outside the range for a monotonic function.
 */
public class BrentTest {

	@Test
	public void findsBracketedRoot() {
		MonadicFunction f = new MonadicFunction() {
			public double f(double x) {
				return x * x - 2;
			}
		};
		assertEquals(Math.sqrt(2), new Brent().findRoot(0, 2, 1e-9, 100, f), 1e-8);
	}

	@Test
	public void returnsSecantOutsideRangeWithoutSignChange() {
		// increasing, below 0 on [0, 1]: the secant through both ends meets 0 at 3
		MonadicFunction f = new MonadicFunction() {
			public double f(double x) {
				return x - 3;
			}
		};
		assertEquals(3.0, new Brent().findRoot(0, 1, 1e-9, 100, f), 1e-12);
	}
}
