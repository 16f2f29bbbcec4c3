/*
 * Turns a scaled distance u into a weight, which estimators sum over their data points.
 */
package distributions.kernel;

public interface KernelFunction {

    double evaluate(double u);

}
