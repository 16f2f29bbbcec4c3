/*
 * Keeps a bounded sample organized by projected value. Each value gets a die level from
 * hashFunction, only values at level l or above are kept, and each kept value holds a reservoir of
 * up to M full tuples in the shared sample map. n totals the tuples across all reservoirs; when an
 * add pushes it above targetSize, every value at level l is evicted and l rises, repeating until n
 * fits. getSample and print read the reservoirs back out of the map.
 */
package sampling.distinct;

import data.type.IntegerValue;
import data.type.Tuple;
import data.type.TupleFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import math.hash.DieHash;
import math.random.MyRandom;

import relational.TupleProjection;

import sampling.CompressedUniformSample;
import sampling.TupleCounter;
import sampling.reservoir.ReservoirSample;

public class DistinctSample extends CompressedUniformSample {
	private int targetSize;
	private int M;
	private TupleProjection projection;
	private DieHash hashFunction;
	/**
	 * n is the total number of tuples held in reservoirs, and l is the current minimum die level.
	 */
	private int n, l;
	
	public DistinctSample(int targetSize, int M, TupleProjection projection) {
		super(null, new MyRandom());
		this.targetSize = targetSize;
		this.M = M;
		this.projection = projection;
		hashFunction = new DieHash();		
		this.sample = new HashMap<>();
		n = 0;
		l = 0;
	}
	
	public DistinctSample(int targetSize, DieHash hashFunction) {
		super(null, new MyRandom());
		this.targetSize = targetSize;
		this.M = 1;
		this.projection = new TupleProjection();
		this.hashFunction = hashFunction;		
		this.sample = new HashMap<>();
		n = 0;
		l = 0;
	}
	
	public DistinctSample(int targetSize) {
		this(targetSize, new DieHash());
	}
	
	@Override
	public void add(Tuple tuple) {
		count++;

		Tuple projectedTuple = projection.project(tuple);
		int dieLevel = hashFunction.hash(projectedTuple);
		// Values below the current level are skipped, although count still grows.
		if (dieLevel >= l) {
			ReservoirSample reservoir = (ReservoirSample)sample.get(projectedTuple);
			if (reservoir == null) {
				reservoir = new ReservoirSample(M);
				sample.put(projectedTuple, reservoir);
			}
			// Subtracting the size before the add and adding it after records whatever change the
			// reservoir's size undergoes, including none.
			n -= reservoir.size();
			reservoir.add(tuple);
			n += reservoir.size();
			
			if (n > targetSize) {
				// drop all values of the lowest level until the sample fits again
				while (n > targetSize) {
					Iterator<Map.Entry<Tuple, TupleCounter>> it = sample.entrySet().iterator();
				    while (it.hasNext()) {
				    	Map.Entry<Tuple, TupleCounter> entry = it.next();
				    	// Recomputes the level from the stored projected key, which is the same
				    	// input hashed at insertion.
				    	if (hashFunction.hash(entry.getKey()) == l) {
				    		n -= entry.getValue().size();
				    		it.remove();
				    	}
				    }
				    l++;
				}
			}
		}
	}
	
	@Override
	public Collection<Tuple> getSample() {
		// Flattens all reservoirs into one list; n serves only as the initial capacity.
		List<Tuple> result = new ArrayList<>(n);
		for (TupleCounter reservoir : sample.values())
			result.addAll(((ReservoirSample)reservoir).getSample());
		return result;
	}
	
	@Override
	public void print() {
		for (Map.Entry<Tuple, TupleCounter> entry : sample.entrySet()) {
			System.out.print(entry.getKey() + ": ");
			for (Tuple t : ((ReservoirSample)entry.getValue()).getSample())
				System.out.print("(" + t + "); ");
			System.out.println();
		}
	}
	
	public int getLevel() {
		return l;
	}
	
	public static void main(String[] args) {
		// Adds 1000 tuples built from j and i, with reservoirs of one tuple and a target of 32.
		DistinctSample sample = new DistinctSample(32, 1, new TupleProjection(0));
		for (int i = 0; i < 10; i++)
			for (int j = 0; j < 100; j++)
				sample.add(TupleFactory.getFixedSchemaTuple(new IntegerValue(j), new IntegerValue(i)));
		sample.print();
	}

}
