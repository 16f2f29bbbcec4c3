/*
 * Creates new Aggregator instances and reports a maximum size for them.
 */
package relational.aggregation;

public interface AggregatorFactory<T> {
	
	public Aggregator<T> newInstance();
	public int maxSize();
}
