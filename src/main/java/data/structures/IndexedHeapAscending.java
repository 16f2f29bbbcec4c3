package data.structures;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

// do NOT allow duplicates
public class IndexedHeapAscending<T> extends HeapAscending<T> {
	private static final long serialVersionUID = 5664169136367478477L;

	/**
	 * Maps each item to its vector position, so find is a lookup instead of a tree search. It
	 * relies on the items' equals and hashCode.
	 */
	protected Map<T, Integer> index = new HashMap<T, Integer>();

	public IndexedHeapAscending(Comparator<T> c) {
		this(c, 0);
	}

	public IndexedHeapAscending(Comparator<T> c, int initialCapacity) {
		super(c, initialCapacity);
	}

	public synchronized boolean add(T key) {
		// Only one index entry exists per key, so equal items cannot coexist.
		if (index.containsKey(key)) {
			throw new IllegalArgumentException(
					"Duplicate keys are not supported.");
		}
		return super.add(key);
	}

	public synchronized int find(T key) {
		Integer pos = index.get(key);
		return (pos != null ? pos : -1);
	}

	/**
	 * Every write in HeapAscending goes through here, which keeps the index in step with the
	 * vector.
	 */
	@Override
	public void setElementAt(T key, int pos) {
		// only drop the old item's entry if it still points here; it may
		// already have been copied to another position
		T old = elementAt(pos);
		Integer oldPos = index.get(old);
		if (oldPos != null && oldPos.intValue() == pos) {
			index.remove(old);
		}
		index.put(key, pos);
		super.setElementAt(key, pos);
	}

	@Override
	public void removeElementAt(int pos) {
		// Same guard as in setElementAt. When the last item has already been copied elsewhere, its
		// entry points to the new position and must stay.
		if (index.get(elementAt(pos)) == pos) {
			index.remove(elementAt(pos));
		}
		super.removeElementAt(pos);
	}
}
