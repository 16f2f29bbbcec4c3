package sampling.outliers.candidates;

import data.functions.NumericFunction;
import data.type.Tuple;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

import math.Totals;

/**
 * This class computes the variance of all attributes by computing the
 *  running totals of x and x^2.
 * It also keeps a list of NumericFunctions over which the variance is computed.  
 */
public abstract class AbstractOutlierCandidates implements OutlierCandidates {
	
	protected List<NumericFunction> functions;
	protected List<Totals> totals;
	
	/**
	 * Totals are kept by position, so totals.get(i) always belongs to functions.get(i).
	 */
	protected AbstractOutlierCandidates(List<NumericFunction> functions) {
		this.functions = functions;
		this.totals = new Vector<Totals>(functions.size());
		/* Set up variance computation*/
		for(NumericFunction f : functions) this.totals.add(new Totals(2, f));
	}
	
	/* (non-Javadoc)
	 * @see sampling.outliers.candidates.OutlierCandidates#add(data.type.Tuple)
	 */
	@Override
	public void add(Tuple t) {
		for(Totals total : this.totals) total.add(t);
	}
	
	/* (non-Javadoc)
	 * @see sampling.outliers.candidates.OutlierCandidates#addAll(java.util.Collection)
	 */
	@Override
	public void addAll(Collection<Tuple> c) {
		// Goes through this.add so that subclass overrides also see every tuple of the collection.
		for(Tuple t : c) this.add(t);
	}
	
	/* (non-Javadoc)
	 * @see sampling.outliers.candidates.OutlierCandidates#remove(data.type.Tuple)
	 */
	@Override
	public void remove(Tuple t) {
		// Totals are reduced without checking that the tuple was ever added.
		for(Totals total : this.totals) total.remove(t);
	}
	
	/* (non-Javadoc)
	 * @see sampling.outliers.candidates.OutlierCandidates#getFunctions()
	 */
	@Override
	public List<NumericFunction> getFunctions() {
		return this.functions;
	}
	
	/* (non-Javadoc)
	 * @see sampling.outliers.candidates.OutlierCandidates#getTotals()
	 */
	@Override
	public List<Totals> getTotals() {
		return this.totals;
	}
}
