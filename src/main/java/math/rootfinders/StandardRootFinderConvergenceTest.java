/*
 * Supplies one shared convergence test, created lazily by getInstance, which
 * MonadicFunctionRootFinder uses by default.
 */
package math.rootfinders;

// 
// A standard convergence test for iterative root finding techniques
// 
public class StandardRootFinderConvergenceTest implements RootFinderConvergenceTest {
    private static StandardRootFinderConvergenceTest instance = null;
    
    private StandardRootFinderConvergenceTest() { }

    public static StandardRootFinderConvergenceTest getInstance() {
        if (instance == null) {
            instance = new StandardRootFinderConvergenceTest();
        }
        return instance;
    }
    
    public boolean converged(double xNow, double xPrev, double fxNow,
                             double xTolerance, double fxTolerance) {
        // Either check is enough: x moved by at most xTolerance, or |f(x)| is within fxTolerance.
        // For example, a step from 1.0 to 1.0005 with xTolerance 0.001 counts as converged.
        return (Math.abs(xNow - xPrev) <= xTolerance) || (Math.abs(fxNow) <= fxTolerance);
    }
}
