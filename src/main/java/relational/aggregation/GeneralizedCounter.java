/*
 * Keeps a multiset as a map from each value to how many times it was added; size is the number of
 * distinct values held, not the total count.
 */
package relational.aggregation;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class GeneralizedCounter<T> implements Aggregator<T> {
	
	private Map<T,Integer> counts;

	public GeneralizedCounter() {
		this.counts = new HashMap<T,Integer>();
	}

	public void add(T v) {
		Integer c = counts.get(v);
		if (c == null) {
			counts.put(v, 1);
		} else {
			counts.put(v, c.intValue()+1);
		}
	}
	
	public void remove(T v) {
		Integer c = counts.get(v);
		// Removing a value that was never added, or is already fully removed, throws.
		if (c == null || c.intValue() <= 0) {
			throw new IllegalStateException();
		}
		// A value whose count would reach zero is dropped from the map, so no zero counts are kept
		// and size() stays the distinct count.
		if (c.intValue() == 1) {
			counts.remove(v);
		} else {
			counts.put(v, c.intValue()-1);
		}
	}

	public int size() {
		return counts.size();
	}

	public int maxSize() {
		return -1;
	}

	/**
	 * Read-only view that still reflects later add and remove calls.
	 */
	public Map<T,Integer> counts() {
		return Collections.unmodifiableMap(counts);
	}

	public String toString() {
		StringBuffer b = new StringBuffer();
		for (Map.Entry<T,Integer> entry : counts.entrySet()) {
			b.append(entry.getKey());
			b.append(":\t");
			b.append(entry.getValue());
			b.append("\n");
		}
		return b.toString();
	}
}
