package sampling.car;

import data.type.Tuple;
import data.type.TupleFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import sampling.reservoir.Reservoir;

/** A class that takes care of the 'duplicates' for a CAR sample.
 * See its extended class for general information. */
public class ReservoirWithDuplicates extends Reservoir {

	
	// Variables ==============================================================
	
	/** The main difference with its superclass is here: not only does this sample
	 * store a collection of tuples, but also the indexes in the reservoir. 
	 * As a consequence, we keep a mapping from {@link Tuple}'s to a list
	 * of indices. */
	protected Map<Tuple, SortedSet<Integer>> map;
	
	
	// Methods ================================================================
	
	/** Creates a new {@link ReservoirWithDuplicates} of size {@code maxSize}. */
	public ReservoirWithDuplicates(int maxSize) {
		super(maxSize);
		map = new HashMap<Tuple, SortedSet<Integer>>();
		// So we don't have double mappings.
		super.map = null;
	}
	
	
	@Override
	public void clear() {
        modCount++;
        // Only this class's map is cleared; the superclass map is null here.
        map.clear();

        for (int i = 0; i < maxSize; i++)
            values[i] = null;
        size = 0;
    }
	
	
	/** Adds the index {@code index} to the {@link #map}. */
	@Override
	public void addIndex(Tuple t, int index) {
		SortedSet<Integer> indexes = map.get(t);
		if (indexes == null) {
			// A sorted set lets indexOf and lastIndexOf read the lowest and highest index
			// directly.
			indexes = new TreeSet<Integer>();
			map.put(t, indexes);
		}
		indexes.add(index);
	}
	
	
	/** Removes the index {@code index} from the {@link #map}. */
	@Override
	public void removeIndex(Tuple t, int index) {
		SortedSet<Integer> indexes = map.get(t);
		if (indexes == null) {
			return;
		}
		indexes.remove(index);
		// Empty sets are dropped so that contains and netSize count only tuples still present.
		// Removing an unknown tuple or index does nothing.
		if (indexes.size() == 0) {
			map.remove(t);
		}
	}
	

	/** Returns the index of the first entry that matches o. If not, it
	 *  returns -1.  */
	@Override
	public int indexOf(Object o) {
		SortedSet<Integer> indexes = map.get(o);
		// No scan of the array is needed, since the tuple's index set holds every position it
		// occupies.
		return (indexes == null ? -1 : indexes.first());
	}
	
	
	/** Returns the index of the last entry that matches o. If not, it
	 *  returns -1.  */
	@Override
	public int lastIndexOf(Object o) {
		SortedSet<Integer> indexes = map.get(o);
		return (indexes == null ? -1 : indexes.last());
	}
	
	
	@Override
	public boolean contains(Object o) {
		return map.containsKey(o);
	}
	
	
	/** Returns the 'net' size of this Bounded set: the number of elements
	 * ignoring duplicates. */
	public int netSize() {
		// One key per distinct tuple. Example: entries a, a, b give size 3 and netSize 2.
		return map.size();
	}
	
	
	public static void main(String[] args) {
		ReservoirWithDuplicates r = new ReservoirWithDuplicates(10);
		for (int i = 0; i < 10; i++) {
			Tuple t = TupleFactory.getFixedSchemaTuple(i);
			r.add(t);
		}
		Tuple t1 = TupleFactory.getFixedSchemaTuple(7);
		r.remove(t1);
		t1 = TupleFactory.getFixedSchemaTuple(11);
		r.add(t1);
		t1 = TupleFactory.getFixedSchemaTuple(100);
		r.set(6, t1);
		for (Tuple t : r) {
			System.out.println(t);
		}
	}
	
}
