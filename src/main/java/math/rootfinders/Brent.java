package math.rootfinders;

import math.functions.MonadicFunction;

import org.apache.commons.math.MathException;
import org.apache.commons.math.analysis.UnivariateRealFunction;
import org.apache.commons.math.analysis.solvers.BrentSolver;

/**
 * Brent's method (bisection, secant and inverse quadratic interpolation) for a root bracketed
 * by [x0, x1], done by commons-math's BrentSolver. Without a sign change on [x0, x1] there is
 * no bracketed root: the secant through both ends is returned, which for a monotonic function
 * lies outside [x0, x1], so callers can tell by the range.
 */
public class Brent extends MonadicFunctionRootFinder {

	/** Tolerance of the static form. */
	private static final double TOLERANCE = 1e-9;

	/** Iteration limit of the static form. */
	private static final int MAX_ITERATIONS = 1000;

	/**
	 * The derivative, convergence test and callback are not used: BrentSolver stops at the
	 * absolute tolerance.
	 */
	@Override
	public double findRoot(double x0, double x1, double tolerance, int maxIterations,
			final MonadicFunction f, MonadicFunction df,
			RootFinderConvergenceTest convergenceTest, RootFinderIterationInformation callback) {
		double f0 = f.f(x0);
		double f1 = f.f(x1);
		if (f0 * f1 > 0) {
			return x1 - f1 * (x1 - x0) / (f1 - f0);
		}
		BrentSolver solver = new BrentSolver(maxIterations, tolerance);
		try {
			return solver.solve(new UnivariateRealFunction() {
				public double value(double x) {
					return f.f(x);
				}
			}, x0, x1);
		} catch (MathException e) {
			throw new ArithmeticException(e.getMessage());
		}
	}

	public static double brent(double a, double b, MonadicFunction f) {
		return new Brent().findRoot(a, b, TOLERANCE, MAX_ITERATIONS, f);
	}
}
