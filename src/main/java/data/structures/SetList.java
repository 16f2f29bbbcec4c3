package data.structures;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A list view of a set, in the set's iteration order (so the set should be a LinkedHashSet).
 * Elements are reached by position too; removal goes through the set.
 */
public class SetList<E> extends AbstractList<E> {

	private Set<E> set;
	// Positional access copies the set into this list, again whenever their sizes differ; removals are made in both.
	private List<E> list;

	public SetList(Set<E> set) {
		this.set = set;
	}

	@Override
	public E get(int index) {
		if (list == null || list.size() != set.size()) {
			list = new ArrayList<E>(set);
		}
		return list.get(index);
	}

	@Override
	public boolean remove(Object o) {
		if (list != null) {
			list.remove(o);
		}
		return set.remove(o);
	}

	@Override
	public Iterator<E> iterator() {
		return set.iterator();
	}

	@Override
	public int size() {
		return set.size();
	}
}
