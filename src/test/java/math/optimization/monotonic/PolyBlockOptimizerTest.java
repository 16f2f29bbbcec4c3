package math.optimization.monotonic;

import static org.junit.Assert.assertEquals;

import data.type.Vertex;

import math.functions.Function;

import org.junit.Test;

/**
 * The optimizer as PolyBlockResizer drives it: maximize a product of rates under an increasing
 * size constraint g <= 1.
 */
public class PolyBlockOptimizerTest {

	@Test
	public void maximizesProductUnderLinearConstraint() {
		Function f = new Function() {
			public double f(Vertex x) {
				return x.get(0) * x.get(1);
			}
		};
		// x + 2y <= 1: the product is largest at x = 1/2, y = 1/4
		Function g = new Function() {
			public double f(Vertex x) {
				return x.get(0) + 2 * x.get(1);
			}
		};
		PolyBlockEntry solution = new PolyBlockOptimizer(f, g, new Vertex(1.0, 1.0), 1e-4, 1e-6).optimize();
		assertEquals(0.125, solution.getF(), 1e-3);
		assertEquals(0.5, solution.getVertex().get(0), 0.05);
		assertEquals(0.25, solution.getVertex().get(1), 0.05);
	}
}
