package sampling.outliers.candidates;

import data.functions.NumericFunction;
import data.structures.SetList;
import data.type.Tuple;
import data.type.TupleComparator;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import relational.TopK;

/**
 * Includes the top k outlier candidates according to a specific heuristic function;
 * only the best one is returned unless returnAll is set
 */
public class HeuristicOutlierCandidates extends AbstractOutlierCandidates {
	
	/**
	 * BUILD accepts add only, and SELECT accepts remove only. The first getCandidates call
	 * switches from BUILD to SELECT.
	 */
	private enum State {BUILD, SELECT};
	
	private State state;
	
	private TopK topK;
	private List<Tuple> candidates;
	private boolean returnAll;
	
	/**
	 * @param functions functions over which the variance is computed
	 * @param heuristic heuristic function for selecting outlier candidates
	 */
	public HeuristicOutlierCandidates(List<NumericFunction> functions, NumericFunction heuristic, int k, boolean returnAll) {
		super(functions);
		this.state = State.BUILD;
		// Tuples are ranked by the heuristic, not by the variance functions.
		this.topK = new TopK(k, new TupleComparator(heuristic));
		this.candidates = null;
		this.returnAll = returnAll;
	}

	@Override
	public void add(Tuple t) {
		if(!this.state.equals(State.BUILD)) throw new IllegalStateException();
		this.topK.add(t);
		super.add(t);
	}
	
	@Override
	public void remove(Tuple t) {
		if(!this.state.equals(State.SELECT)) throw new IllegalStateException();
		// Only a current candidate can be removed, and the totals change only when it is one.
		if(!this.candidates.remove(t)) throw new IllegalArgumentException();
		super.remove(t);
	}
	
	@Override
	public List<Tuple> getCandidates() {
		List<Tuple> result;
		this.switchPhase();
		// With returnAll the internal list itself is returned, so later remove calls show in it.
		if(this.returnAll) result  = this.candidates;
		else {
			result = new ArrayList<Tuple>(1);
			// The list must still be non-empty here.
			result.add(this.candidates.get(0));
		}
		return result;
	}
	
	@Override
	public List<Tuple> getCandidates(int functionIndex) {
		throw new UnsupportedOperationException();
	}
	
	protected void switchPhase() {
		if(this.state.equals(State.BUILD)) {
			// The LinkedHashSet drops duplicates and keeps the TopK order.
			this.candidates = new SetList<Tuple>(new LinkedHashSet<Tuple>(this.topK.getTopK()));
			this.topK = null;
			this.state = State.SELECT;
		}
	}
}
