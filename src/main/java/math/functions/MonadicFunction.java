package math.functions;

/**
 * Interface for monadic (one-variable) functions
 */
public interface MonadicFunction {
    /**
     * Returns the function value at the single argument x.
     */
    public double f(double x);
}
