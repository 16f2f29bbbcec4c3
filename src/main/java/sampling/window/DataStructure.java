package sampling.window;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A data-structure holding sample items, optionally bounded to the k items with smallest tags.
 * Supports efficient expiration by time stamp and removal/insertion by tag.
 */
public class DataStructure {
	
	private SortedSet<SampleItem> byTimestamp;
	/**
	 * Every item is in both sets or in neither; each method below updates both.
	 */
	private SortedSet<SampleItem> byTag = new TreeSet<SampleItem>(SampleItem.getTagComparator());
	private Integer k;

	
	/** 
	 * Initialize the data structure.
	 * @param k maximum number of items
	 */
	public DataStructure (int k) {
		byTimestamp = new TreeSet<SampleItem>(SampleItem.getTimestampComparator());
		this.k = k;
		
	}
	
	public DataStructure () {
		byTimestamp = new TreeSet<SampleItem>(SampleItem.getTimestampComparator());
		this.k = null;
	}




	/**
	 * Add an item in the data structure, maintaining the invariant.
	 * @param e item to add
	 * @return element that was expelled by <code>e</code>, <code>e</code> itself if it was
	 * not added, or <code>null</code> if no element was expelled
	 */
	public SampleItem add (SampleItem e) {
		
		SampleItem result = e;
		
		// A null k means the structure is unbounded.
		if (k == null || byTimestamp.size() < k) {
			
			byTimestamp.add(e);
			byTag.add(e);
			result = null;
		
		} else {
		
			// When full, the item with the largest tag is the candidate to leave. The newcomer
			// enters only if its tag is not larger, so equal tags favor the newcomer.
			SampleItem victim = byTag.last();
			
			if (victim.getTag() >= e.getTag()) {
				byTimestamp.remove(victim);
				byTag.remove(victim);
				
				byTimestamp.add(e);
				byTag.add(e);
				
				result = victim;
			}
		}
		
		return result;
	}
	
	
	public boolean remove (SampleItem e) {
		boolean b = byTag.remove(e);
		// Non-short-circuit & so the second removal runs even if the first fails.
		b &= byTimestamp.remove(e);

		return b;
	}
	
	/**
	 * Remove the element with smallest tag.
	 * @return smallest element (if there is one)
	 */
	public SampleItem removeSmallest () {
		if (size() == 0)
			return null;
		
		SampleItem result = byTag.first();
		byTag.remove(result);
		byTimestamp.remove(result);
		
		return result;
	}
	
	
	public void addAll (Collection<SampleItem> c) {
		for (SampleItem e : c)
			add(e);
	}
	
	/**
	 * Removes every item with timestamp at or below the limit, oldest first, and returns them in
	 * that order.
	 */
	public List<SampleItem> expire(double timestamp) {
		List<SampleItem> expiredItems = new LinkedList<SampleItem>();
		
		while(byTimestamp.size() > 0) {
			SampleItem e = byTimestamp.first();
			if (e.getTimestamp() > timestamp)
				break;
			byTimestamp.remove(e);
			byTag.remove(e);
			expiredItems.add(e);
		}

		return expiredItems;
	}
	
	
	
	public void clear() {
		byTimestamp.clear();
		byTag.clear();
	}
	
	public int size() {
		return byTimestamp.size();
	}

	
	/**
	 * Read-only view that reflects later changes.
	 */
	public SortedSet<SampleItem> byTag() {
		return Collections.unmodifiableSortedSet(byTag);
	}
	
	public SortedSet<SampleItem> byTimestamp() {
		return Collections.unmodifiableSortedSet(byTimestamp);
	}

}
