package sampling.outliers.candidates;

import data.functions.NumericFunction;
import data.structures.SetList;
import data.type.Tuple;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Vector;

import relational.TopK;

/**
 * Includes the two best tuples for each attribute as outlier candidates
 * i.e. the 2m best outlier candidates according to simple outlier functions ("attr_1", ..., "attr_m") are included
 */
public class FunctionWiseOutlierCandidates1 extends AbstractFunctionwiseOutlierCandidates {
	
	private List<List<Tuple>> lists;
	
	/**
	 * @param functions for each: min/max rank 1 tuple is an outlier candidate
	 */
	public FunctionWiseOutlierCandidates1(List<NumericFunction> functions, int k) {
		super(functions, k);
		this.lists = null;
	}
	
	/**
	 * The list layout is fixed: entries 0..m-1 hold maxima, m..2m-1 minima, for m functions. The
	 * TopKs are released after copying.
	 */
	protected void switchPhase() {
		this.lists = new Vector<List<Tuple>>(this.functions.size() * 2);
		// maximum
		for(TopK topK : this.topKs) this.lists.add(new SetList(new LinkedHashSet<Tuple>(topK.getTopK())));
		this.topKs = null;
		// minimum
		for(TopK bottomK : this.bottomKs) this.lists.add(new SetList(new LinkedHashSet<Tuple>(bottomK.getTopK())));
		this.bottomKs = null;
	}
	
	/* (non-Javadoc)
	 * @see sampling.outliers.candidates.OutlierCandidates#getCandidates()
	 */
	@Override
	public List<Tuple> getCandidates() {
		// The first query ends the build phase, and later add calls throw.
		if(this.buildPhase) {
			this.switchPhase();
			this.buildPhase = false;
		}
		List<Tuple> result = new Vector<Tuple>(this.functions.size() * 2);
		for(List<Tuple> list : this.lists) {
			// get first
			result.add(list.get(0));
		}
		return result;
	}
	
	/* (non-Javadoc)
	 * @see sampling.outliers.candidates.OutlierCandidates#getCandidates(int)
	 */
	@Override
	public List<Tuple> getCandidates(int functionIndex) {
		if(this.buildPhase) {
			this.switchPhase();
			this.buildPhase = false;
		}
		List<Tuple> result = new Vector<Tuple>(2);
		result.add(this.lists.get(functionIndex).get(0));
		// The minimum list for a function sits exactly m entries after its maximum list.
		result.add(this.lists.get(functionIndex + this.functions.size()).get(0));
		return result;
	}
	
	@Override
	public void remove(Tuple t) {
		super.remove(t);
		if(this.buildPhase) throw new IllegalStateException();
		// A removed tuple leaves every list, so the next best tuple moves to the front.
		for(List<Tuple> list : this.lists) list.remove(t);
	}
}
