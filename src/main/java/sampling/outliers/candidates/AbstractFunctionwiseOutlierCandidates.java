/*
 * Tracks, for each numeric function, two bounded rankings of k tuples, one in the function's order
 * and one in reverse, fed along with the inherited running totals. Tuples may be added only while
 * buildPhase is true, and once a subclass clears it, add throws.
 */
package sampling.outliers.candidates;

import data.functions.NumericFunction;
import data.type.Tuple;
import data.type.TupleComparator;

import java.util.List;
import java.util.Vector;

import relational.TopK;

public abstract class AbstractFunctionwiseOutlierCandidates extends AbstractOutlierCandidates {
	
	protected List<TopK> topKs;
	protected List<TopK> bottomKs;
	
	protected boolean buildPhase;
	
	protected AbstractFunctionwiseOutlierCandidates(List<NumericFunction> functions, int k) {
		super(functions);
		this.topKs = new Vector<TopK>(functions.size());
		this.bottomKs = new Vector<TopK>(functions.size());
		this.buildPhase = true;
		for(NumericFunction f : functions) {
			this.topKs.add(new TopK(k, new TupleComparator(f)));
			// Negating the comparison reverses the order, so this ranking keeps the opposite end
			// of the function's values.
			this.bottomKs.add(new TopK(k, new TupleComparator(f) {
				public int compare(Tuple t1, Tuple t2) {
					return -1 * super.compare(t1, t2);
				}
			}));
		}
	}
	
	public void add(Tuple t) {
		if(!this.buildPhase) throw new IllegalStateException();
		super.add(t);
		for(TopK topK : this.topKs) topK.add(t);
		for(TopK bottomK : this.bottomKs) bottomK.add(t);
	}
	
	public void remove(Tuple t) {
		super.remove(t);
	}
}
