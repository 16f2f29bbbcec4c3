/*
 * Counts added and removed values without looking at them, so any number of distinct values shares
 * one count; size and maxSize are both fixed at 1.
 */
package relational.aggregation;

public class Counter<T> implements Aggregator<T> {
	
	protected int count;

	public Counter(int initialCount) {
		if (initialCount < 0) {
			throw new IllegalArgumentException();
		}
		count = initialCount;
	}
	
	public Counter() {
		this(0);
	}

	public void add(T v) {
		count++;
	}
	
	public void remove(T v) {
		// Removing at zero throws, so the count never goes below zero.
		if (count == 0) {
			throw new IllegalStateException();
		}
		count--;
	}

	public int maxSize() {
		return 1;
	}
	
	public int size() {
		return 1;
	}

	public int count() {
		return count;
	}

	public String toString() {
		return Integer.toString(count);
	}

}
