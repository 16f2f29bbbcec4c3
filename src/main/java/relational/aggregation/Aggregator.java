/*
 * Contract for a collection that takes values in and out and reports its size and a maximum size.
 */
package relational.aggregation;

public interface Aggregator<T> {
	
	public void add(T v);
	public void remove(T v);

	public int size();
	public int maxSize();
}
