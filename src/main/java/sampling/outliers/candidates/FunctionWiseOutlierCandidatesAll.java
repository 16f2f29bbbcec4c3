package sampling.outliers.candidates;

import data.functions.NumericFunction;
import data.structures.SetList;
import data.type.Tuple;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Vector;

import relational.TopK;

/**
 * Includes the k best tuples for each attribute as outlier candidates
 * i.e. the 2kl best outlier candidates according to simple outlier functions ("attr_i_in_k", ...) are included
 */
public class FunctionWiseOutlierCandidatesAll extends AbstractFunctionwiseOutlierCandidates {
	
	private List<List<Tuple>> lists;
	
	/**
	 * @param functions for each: min/max k tuples are outlier candidates
	 */
	public FunctionWiseOutlierCandidatesAll(List<NumericFunction> functions, int k) {
		super(functions, k);
		this.lists = null;
	}
	
	/**
	 * Same layout as the single-candidate variant: maxima at 0..m-1, minima at m..2m-1.
	 */
	protected void switchPhase() {
		this.lists = new Vector<List<Tuple>>(this.functions.size() * 2);
		for(TopK topK : this.topKs) this.lists.add(new SetList<Tuple>(new LinkedHashSet<Tuple>(topK.getTopK())));
		this.topKs = null;
		for(TopK bottomK : this.bottomKs) this.lists.add(new SetList<Tuple>(new LinkedHashSet<Tuple>(bottomK.getTopK())));
		this.bottomKs = null;
	}

	/* (non-Javadoc)
	 * @see sampling.outliers.candidates.OutlierCandidates#getCandidates()
	 */
	@Override
	public List<Tuple> getCandidates() {
		if(this.buildPhase) {
			this.switchPhase();
			this.buildPhase = false;
		}
		List<Tuple> result = new Vector<Tuple>(this.functions.size() * 2);
		// A tuple that is extreme for several functions appears once per list in the result.
		for(List<Tuple> list : this.lists) result.addAll(list);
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
		// 2 is only the initial capacity, and up to 2k tuples are added.
		List<Tuple> result = new Vector<Tuple>(2);
		result.addAll(this.lists.get(functionIndex));
		result.addAll(this.lists.get(functionIndex + this.functions.size()));
		return result;
	}

	@Override
	public void remove(Tuple t) {
		super.remove(t);
		if(this.buildPhase) throw new IllegalStateException();
		// Lists that do not hold the tuple stay unchanged.
		for(List<Tuple> list : this.lists) list.remove(t);
	}
}
