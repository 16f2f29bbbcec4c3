package sampling.weighted;

import data.iterator.ResettableIterator;
import data.iterator.TupleIterator;
import data.iterator.TupleIteratorMetaData;
import data.iterator.input.CollectionIterator;
import data.iterator.input.DB2Iterator;
import data.type.Tuple;
import data.writer.OutputStreamWriter;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import math.random.MyRandom;

import sampling.AbstractSampleImpl;

/**
 * Generate a sample with weighted probabilities. 
 * Tuples are included in the sample with probability <i>w(t)/W </i> * <i>k</i>, independently
 * from each other, where: 
 * <ul>
 * <li> <i>w()</i> is a weight function; </li>
 * <li> <i>k</i> is the expected size of the sample; </li>
 * <li> <i>W</i> is the sum of all weights of the tuples in the input. </li>
 * </ul>
 */
public class WeightedSample extends AbstractSampleImpl {
	
	// PROPERTIES ---------------------------------------------------------------	
	/** populaton size */
	protected int N;
	
	/** Sample tuples */
	protected List<Tuple> sample;
	
	/** pseudo-random generator **/
	protected MyRandom random = new MyRandom();
	
	protected TupleIteratorMetaData metadata;
	


	/**
	 * Initialize the sample, storing tuples from <code>tuples</code> with probabilities
	 * proportional to <code>weightFunction</code>.
	 * @param tuples
	 * @param weightFunction 
	 * @param sumWeights sum of the weights of all tuples
	 * @param targetSize expected sample size
	 */
	public void create (TupleIterator tuples, WeightFunction weightFunction, 
			double sumWeights, int targetSize) {
		
		// Metadata is kept so print() can label the columns of the sampled tuples.
		metadata = tuples.getMetaData();
		sample = new Vector<Tuple>();
		N = 0;
		
		for (Tuple tuple : tuples) {
			// N counts every input tuple, not just the sampled ones; count() reports it.
			N++;
			// Each tuple is kept independently with probability w(t)/W*k. That value can exceed 1,
			// and then the tuple is always kept: weight 80, W 1000, k 20 gives 1.6.
			if (random.nextDouble() <= weightFunction.getWeigth(tuple)/sumWeights * targetSize) {
				sample.add(tuple);
			}
		}
	}

	
	/**
	 * Initialize the sample, storing tuples from <code>tuples</code>.
	 * The iterator is read twice, so it must be resettable.
	 * @param tuples
	 * @param weightFunction
	 * @param targetSize expected sample size
	 */
	public void create (TupleIterator tuples, WeightFunction weightFunction, int targetSize) {
		
		// The iterator is read twice: once to sum the weights, once to sample.
		if (!tuples.isResettable())
			throw new IllegalArgumentException("input iterator is not resettable");
		
		double sumWeights = 0.0;
		for (Tuple tuple : tuples) {
			sumWeights += weightFunction.getWeigth(tuple);
		}
		// Rewinds to the start so the sampling pass sees the same tuples that were summed.
		tuples.reset();
		
		create(tuples, weightFunction, sumWeights, targetSize);
	
	}

	
	@Override
	public Collection<Tuple> getSample() {
		return sample;
	}
	
	@Override
	public TupleIterator getIterator(){
		return new CollectionIterator(sample);
	}

	@Override
	public int size() {
		return sample.size();
	}


	@Override
	public int count() {
		return N;
	}


	@Override
	public boolean contains(Tuple tuple) {
		return sample.contains(tuple);
	}


	@Override
	public void print() {
		OutputStreamWriter.printAll(sample, metadata);
		
	}


	// TEST METHODS	 ---------------------------------------------------
	public static final void main (String[] args) throws ClassNotFoundException, SQLException, IOException {
		
		TupleIterator data;

		data = new DB2Iterator("tpch", "SELECT L_ORDERKEY, L_LINENUMBER, L_EXTENDEDPRICE FROM LINEITEM");
		
		// The three-argument create rejects iterators that cannot be reset, so the database
		// iterator is wrapped first.
		data = new ResettableIterator(data);
		
		WeightedSample sample = new WeightedSample();
		sample.create(data, new ColumnWeightFunction(data.getMetaData().getColumnIndex("L_EXTENDEDPRICE")),  20);
		sample.print();
		data.close();
		
	}


}
