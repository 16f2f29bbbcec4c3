package math.rootfinders;

// 
// Interface for performing a convergence test in an iterative root finding technique
// 
public interface RootFinderConvergenceTest {
    /**
     * Returns true once iteration may stop. xPrev is the previous estimate.
     */
    public boolean converged(double xNow, double xPrev, double fxNow,
                             double xTolerance, double fxTolerance);
}
