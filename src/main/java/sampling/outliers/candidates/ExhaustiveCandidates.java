/*
 * Keeps every added tuple as a candidate, in insertion order, while the inherited totals track the
 * same tuples. Both getCandidates variants return that one list itself, whatever the function
 * index.
 */
package sampling.outliers.candidates;

import data.functions.NumericFunction;
import data.type.Tuple;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ExhaustiveCandidates extends AbstractOutlierCandidates {
	
	private List<Tuple> candidates;

	public ExhaustiveCandidates(List<NumericFunction> functions) {
		super(functions);
		this.candidates = new ArrayList<Tuple>();
	}
	
	public ExhaustiveCandidates(List<NumericFunction> functions, int size) {
		super(functions);
		this.candidates = new ArrayList<Tuple>(size);
	}

	public void add(Tuple t) {
		this.candidates.add(t);
		super.add(t);
	}
	
	public void addAll(Collection<Tuple> c) {
		// The superclass loop calls this class's add for each tuple, so the list is filled too.
		super.addAll(c);
	}
	
	@Override
	public void remove(Tuple t) {
		// List.remove drops only the first equal element, so a tuple added twice is still listed
		// once.
		this.candidates.remove(t);
		super.remove(t);
	}
	
	/* (non-Javadoc)
	 * @see sampling.outliers.candidates.OutlierCandidates#getCandidates()
	 */
	@Override
	public List<Tuple> getCandidates() {
		return this.candidates;
	}
	
	/* (non-Javadoc)
	 * @see sampling.outliers.candidates.OutlierCandidates#getCandidates(int)
	 */
	@Override
	public List<Tuple> getCandidates(int functionIndex) {
		return this.candidates;
	}
}
