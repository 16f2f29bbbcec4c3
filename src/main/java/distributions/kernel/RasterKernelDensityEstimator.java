package distributions.kernel;

import data.functions.NumericFunction;
import data.type.Tuple;

import java.util.ArrayList;
import java.util.Collection;

public class RasterKernelDensityEstimator implements KernelDensityEstimator {

    /**
     * One value per added tuple, as computed by f.
     */
    protected Collection<Double> data;
    protected KernelFunction k;
    protected NumericFunction f;
    protected double min;
    protected double max;

    /**
     * Construct a simple KDE.
     *
     * @param k KernelFunction to use
     * @param f NumericFunction to use
     */
    public RasterKernelDensityEstimator(KernelFunction k, NumericFunction f) {
        this.k = k;
        this.f = f;
        this.data = new ArrayList<>();
        // The infinite starting values make the first added value both min and max.
        this.min = Double.POSITIVE_INFINITY;
        this.max = Double.NEGATIVE_INFINITY;
    }

    @Override
    public void add(Tuple t) {
        Double v = f.compute(t);
        data.add(v);
        if (v < min) {
            min = v;
        }
        if (v > max) {
            max = v;
        }
    }

    @Override
    public void addAll(Collection<Tuple> c) {
        for (Tuple t : c) {
            add(t);
        }
    }

    /**
     * Returns approximated density at given x.
     *
     * @param x point to evaluate
     * @param h bandwidth
     * @return approximated density
     */
    public double getDensity(double x, double h) {
        // Computes (1 / (n * h)) * sum of K((x - d) / h). Example: a single point 0, h = 1, x = 0
        // with the Gaussian kernel gives about 0.3989. With no data the result is NaN.
        double result = 0.0;
        for (double d : data) {
            result += k.evaluate((x - d) / h);
        }
        result *= 1 / (data.size() * h);
        return result;
    }

    /**
     * Leaves min and max unchanged.
     */
    public void clear() {
        data.clear();
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }


}
