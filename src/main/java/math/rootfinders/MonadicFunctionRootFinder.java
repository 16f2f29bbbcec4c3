package math.rootfinders;

import math.functions.MonadicFunction;

// 
// Base class for root finders that find the roots of monadic functions.
// 
public abstract class MonadicFunctionRootFinder {
    public MonadicFunctionRootFinder() { }

    // 
    // Attempts to find a root of the function.
    //
    // @param x0 the first starting value
    // @param x1 the second starting value
    // @param tolerance the tolerance at which the iteration will halt
    // @param maxIterations the maximum number of iterations to perform
    // @param f the function
    // @param df the derivative
    // @param convergenceTest the convergence test
    // @param callback a callback that will be called with iteration information
    // @return the root
    // 
    public abstract double findRoot(double x0, double x1, double tolerance, int maxIterations,
                                    MonadicFunction f,
                                    MonadicFunction df,
                                    RootFinderConvergenceTest convergenceTest,
                                    RootFinderIterationInformation callback);

    // Uses no derivative, the standard convergence test and no callback
    public double findRoot(double x0, double x1, double tolerance, int maxIterations,
                           MonadicFunction f) {
        // The derivative and callback are passed as null, so implementations must accept both as
        // null.
        return findRoot(x0, x1, tolerance, maxIterations, f, null, StandardRootFinderConvergenceTest.getInstance(), null);
    }
}
