package math.rootfinders;

// 
// Interface for logging information as we find the root of a function
// 
public interface RootFinderIterationInformation {
    /**
     * Called with the current estimate, its function value, its derivative and the iteration
     * number.
     */
    public void iterationInformation(double x, double fx, double dfx, int iteration);
}
