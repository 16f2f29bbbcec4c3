/*
 * Histogram bucket that holds a value or bounds, accepts values, and reports total, ranged and
 * distinct counts.
 */
package distributions.histogram;

import data.type.Value;

public interface Bucket {
	
	Value getValue();
	Value getLowerBound();
	Value getUpperBound();
	void add(Value value);
	int count();
	int countII(Value lowerBound, Value upperBound);
	int distinct();
	void print();
}
