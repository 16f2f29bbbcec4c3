/*
 * Keeps up to maxSize tuples packed in an array at indexes 0 to size-1, with a HashMap from each
 * tuple to its slot, so indexOf and contains are lookups instead of scans. Appends go to the end,
 * and removal moves the last element into the freed slot, so element order is not preserved. Every
 * write to the array is mirrored in the map. Each change bumps modCount, which the iterator
 * checks.
 */
package sampling.reservoir;

import data.type.Tuple;
import data.type.TupleFactory;

import exceptions.NotImplementedException;

import java.util.Collection;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Implements a reservoir based on an array of fixed size.
 * Instead of iterating over the reservoir each time to find the index of an element, this class
 * maintains a HashMap from the elements to the indexes. Thereby, searching the reservoir for an
 * element (indexof) can be done very fast, as HashMaps are sufficiently efficient.
 * 
 */
public class Reservoir implements List<Tuple> {
	protected int size;
	protected int maxSize;
	protected Tuple[] values;
	/**
	 * One entry per distinct tuple, so equal tuples share a single entry holding the slot of the
	 * last one written.
	 */
	protected Map<Tuple, Integer> map;
	protected int modCount;
	
	public Reservoir(int maxSize) {
		this.maxSize = maxSize;
		values = new Tuple[maxSize];
		map = new HashMap<Tuple, Integer>();
		size = 0;
		modCount = 0;
	}

	@Override
	public boolean add(Tuple t) {
		// A full reservoir throws rather than returning false, so callers must check size first.
		if(size < maxSize) {
			int index = size;
			values[index] = t;
			addIndex(t, index);
			modCount++;
			size++;
			return true;
		}
		else throw new IllegalStateException();
	}

	@Override
	public void add(int index, Tuple element) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean addAll(Collection<? extends Tuple> c) {
		// Capacity is checked before anything is added, so overflow adds nothing; e.g. maxSize 10,
		// size 8 and 3 new tuples returns false.
		if(size + c.size() > maxSize)
			return false;
		for(Tuple e: c)
			add(e);
		return true;
	}

	@Override
	public boolean addAll(int index, Collection<? extends Tuple> c) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Tuple remove(int index) {
		if(index >= size)
			throw new IndexOutOfBoundsException();
		Tuple t = values[index];
		removeIndex(t, index);
		// Now, we have to fill the gap created by removing the element.
		values[index] = values[size-1];
		values[size-1] = null;
		// When the last slot itself was removed, no element moved and its entry is already gone.
		if(index < size-1) {
			removeIndex(values[index], size-1);
			addIndex(values[index], index);
		}
		modCount++;
		size--;
		return t;
	}

	@Override
	public boolean remove(Object o) {
		int index = indexOf(o);
		if(index == -1)
			return false;
		remove(index);
		return true;
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		boolean changed = false;
		for(Object e: c)
			if(e instanceof Tuple)
				changed |= remove(e);
		return changed;
	}

	@Override
	public void clear() {
		modCount++;
		map.clear();
		// All maxSize slots are nulled, not just the first size ones.
		for(int i  = 0; i < maxSize; i++)
			values[i] = null;
		size = 0;
	}

	@Override
	public Tuple set(int index, Tuple t) {
		if(index >= size)
			throw new IndexOutOfBoundsException();
		Tuple old = values[index];
		values[index] = t;
		// The old entry is dropped before the new one is added; in the other order, setting a
		// tuple equal to the old one would delete its fresh entry.
		removeIndex(old, index);
		addIndex(t, index);
		modCount++;
		return old;
	}
	
	protected void addIndex(Tuple t, int index) {
		map.put(t, index);
	}
	
	protected void removeIndex(Tuple t, int index) {
		// The entry is found by the tuple alone.
		map.remove(t);
	}

	@Override
	public Tuple get(int index) {
		if(index >= size)
			throw new IndexOutOfBoundsException();
		return values[index];
	}

	@Override
	public int indexOf(Object o) {
		Integer index = map.get(o);
		// Absent or non-Tuple objects map to null and give -1.
		return index==null?-1:index;
	}

	@Override
	public int lastIndexOf(Object o) {
		// There is no duplicate elmentens by definition.
		return indexOf(o);
	}

	@Override
	public int size() {
		return size;
	}

	@Override
	public boolean isEmpty() {
		return size == 0;
	}

	@Override
	public boolean contains(Object o) {
		return map.containsKey(o);
	}

	@Override
	public Iterator<Tuple> iterator() {
		return new ReservoirIterator();
	}
	
	private class ReservoirIterator implements Iterator<Tuple> {
		private int initialModCount;
		private int nextIndex;
		private boolean canRemove;
		
		public ReservoirIterator() {
			initialModCount = modCount;
			nextIndex = 0;
		}

		@Override
		public boolean hasNext() {
			// Reads the live size, so removals through the iterator shorten the walk.
			return nextIndex < size;
		}

		@Override
		public Tuple next() {
			if(!hasNext())
				throw new NoSuchElementException();
			if(modCount != initialModCount)
				throw new ConcurrentModificationException();
			Tuple t = values[nextIndex];
			nextIndex++;
			canRemove = true;
			return t;
		}

		@Override
		public void remove() {
			if(nextIndex < 1 || !canRemove)
				throw new IllegalStateException();
			canRemove = false;
			// Removing slot nextIndex-1 pulls the last element into it. Stepping nextIndex back
			// below makes next() visit that element.
			Reservoir.this.remove(nextIndex - 1);
			// Matches the single modCount increment of remove(int), so later next() calls do not
			// throw.
			initialModCount++; // The concurrent modification with this remove is fine here.
			nextIndex--;
		}
		
	}
	
	/**
	 * Fills ten slots, removes one, appends and overwrites, then prints the resulting order.
	 */
	public static void main(String[] args) {
		Reservoir r = new Reservoir(10);
		for(int i = 0; i < 10; i++) {
			Tuple t = TupleFactory.getFixedSchemaTuple(i);
			r.add(t);
		}
		Tuple t1 = TupleFactory.getFixedSchemaTuple(7);
		r.remove(t1);
		t1 = TupleFactory.getFixedSchemaTuple(11);
		r.add(t1);
		t1 = TupleFactory.getFixedSchemaTuple(100);
		r.set(6, t1);
		for(Tuple t : r) {
			System.out.println(t);
		}
	}
	
	@Override
	public Object[] toArray() {
		Tuple[] result = new Tuple[size()];
		for(int i = 0; i < size(); i++) {
			result[i] = get(i);
		}
		return result;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T> T[] toArray(T[] a) {
		// A too-small array is replaced by a new one of the same runtime type; otherwise the slot
		// after the last element is set to null.
		if(a.length < size)
			return (T[])Arrays.copyOf(values, size, a.getClass());
		System.arraycopy(values, 0, a, 0, size);
		if(a.length > size)
			a[size] = null;
		return a;
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		throw new NotImplementedException();
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		throw new NotImplementedException();
	}

	@Override
	public ListIterator<Tuple> listIterator() {
		throw new NotImplementedException();
	}

	@Override
	public ListIterator<Tuple> listIterator(int index) {
		throw new NotImplementedException();
	}

	@Override
	public List<Tuple> subList(int fromIndex, int toIndex) {
		throw new NotImplementedException();
	}

}
