package math.functions;

import data.type.Vertex;

/**
 * Interface for mathematical functions for fitness evaluation of individuals and optimization purposes
 */
public interface Function {
    /**
     * Returns the function value at point x.
     */
    public double f(Vertex x);
}
