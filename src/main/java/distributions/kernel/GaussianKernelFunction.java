/*
 * Gives the standard normal density as a kernel weight, through one shared instance that is
 * created on first request.
 */
package distributions.kernel;

import math.MathTools;

public class GaussianKernelFunction implements KernelFunction {

    /**
     * The constant is 1/sqrt(2π) ≈ 0.3989, so evaluate(0) ≈ 0.3989 and evaluate(1) ≈ 0.3989·e^-0.5
     * ≈ 0.2420.
     */
    private static final double denominator = 1 / Math.sqrt(2 * Math.PI);
    private static GaussianKernelFunction instance = null;

    private GaussianKernelFunction() {
    }

    /**
     * @return singleton instance
     */
    public static GaussianKernelFunction getInstance() {
        if (instance == null) {
            instance = new GaussianKernelFunction();
        }
        return instance;
    }

    @Override
    public double evaluate(double u) {
        return denominator * Math.exp(-0.5 * MathTools.square(u));
    }

}
