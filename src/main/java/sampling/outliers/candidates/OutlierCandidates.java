/*
 * Contract for collecting tuples and picking outlier candidates among them, either overall or for
 * one function index, while exposing the functions and the per-function totals.
 */
package sampling.outliers.candidates;

import data.functions.NumericFunction;
import data.type.Tuple;

import java.util.Collection;
import java.util.List;

import math.Totals;

public interface OutlierCandidates {

	public abstract void add(Tuple t);

	public abstract void addAll(Collection<Tuple> c);

	public abstract void remove(Tuple t);

	public abstract List<Tuple> getCandidates();

	public abstract List<Tuple> getCandidates(int functionIndex);

	public abstract List<NumericFunction> getFunctions();

	public abstract List<Totals> getTotals();
}
