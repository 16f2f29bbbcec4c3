/*
 * Stratifiers either return boundary indices into ascending values, or build the strata themselves
 * from tuples and a function.
 */
package sampling.stratified.stratifiers;

import data.functions.NumericFunction;
import data.type.Tuple;

import java.util.List;

import sampling.stratified.Strata;

public interface UnivariateStratifier {
	public List<Integer> stratify(double [] sortedValues, int numberOfStrata);
	public Strata stratify(List<Tuple> population, NumericFunction f, int numberOfStrata);
}
