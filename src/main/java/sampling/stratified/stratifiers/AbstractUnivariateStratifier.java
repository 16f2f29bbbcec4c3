package sampling.stratified.stratifiers;

import data.functions.NumericFunction;
import data.type.Tuple;
import data.type.TupleComparator;

import java.util.Collections;
import java.util.List;

import sampling.stratified.FullStratum;
import sampling.stratified.Strata;
import sampling.stratified.Stratum;

/**
 * The stratifier has to find a stratification consisting of <code>m</code>
 * disjoint strata <code>S<sub>h</sub>, h=1,2...,m</code> which so cover a given
 * population <code>F</code>. As an object can only be in one stratum, we must
 * ensure that <code>S<sub>i</sub> &cap; S<sub>j</sub> = {}</code>.
 */
public abstract class AbstractUnivariateStratifier implements UnivariateStratifier {
	
	/**
	 * Sorts the caller's list in place; values is parallel to population, so boundary indices map
	 * directly to tuples.
	 */
	@Override
	public Strata stratify(List<Tuple> population, NumericFunction f, int numberOfStrata) {
		// sort the population by the primary function
		Collections.sort(population, new TupleComparator(f));
		// create a vector of sorted values
		double [] values = new double[population.size()];
		int i = 0;
		for(Tuple t : population) { values[i++] = f.compute(t); }
		// get stratified population
		List<Integer> boundaries = stratify(values, numberOfStrata);
		// convert appends the last stratum up to the population size itself
		return convert(boundaries, population, f);
	}
	
	/**
	 * Each boundary is the exclusive end of one stratum and the start of the next. With boundaries
	 * [3, 7] and 10 tuples the strata are [0,3), [3,7) and [7,10). Boundaries must be ascending
	 * and within 0..size or subList throws, and an empty list gives a single stratum.
	 */
	public static final Strata convert(List<Integer> boundaries, List<Tuple> population, NumericFunction f) {
		Strata strata = new Strata();
		int lastBoundary = 0;
		// build strata
		for(Integer boundary : boundaries) {
			Stratum s = new FullStratum(f);
			s.addAll(population.subList(lastBoundary, boundary));
			strata.add(s);
			lastBoundary = boundary;
		}
		// fetch the rest
		Stratum s = new FullStratum(f);
		s.addAll(population.subList(lastBoundary, population.size()));
		strata.add(s);
		return strata;
	}
}
