/*
 * Accepts tuples for density estimation, either one at a time or as a collection.
 */
package distributions.kernel;

import data.type.Tuple;

import java.util.Collection;

public interface KernelDensityEstimator {

    void add(Tuple t);

    void addAll(Collection<Tuple> c);

}
