/*
 * Counts the occurrences of one exact value and has no range bounds. Equality, hashing and
 * ordering all use the held value, so buckets can be sorted and compared with each other or with a
 * plain Value.
 */
package distributions.histogram;

import data.type.Value;

public class SingletonBucket implements Bucket, Comparable {
	
	private Value value;
	private int count;
	
	
	public SingletonBucket(Value value) {
		this.value = value;
		this.count = 0;
	}
	

	@Override
	public Value getValue() {
		return value;
	}
	
	@Override
	public Value getLowerBound() {
		throw new UnsupportedOperationException();
		
	}
	
	@Override
	public Value getUpperBound() {
		throw new UnsupportedOperationException();
		
	}
	
	@Override
	public void add(Value value) {
		// Values that are not equal to the held one are ignored, so count only grows for matches.
		if (value.equals(this.value)) {
			this.count++;
		}
	}

	@Override
	public int count() {
		return count;
	}

	@Override
	public int countII(Value lowerBound, Value upperBound) {
		// Both bounds are inclusive: a bucket for 5 counts toward the range 5..7, and one for 8
		// returns 0.
		if (this.value.compareTo(lowerBound) >= 0 && this.value.compareTo(upperBound) <= 0) {
			return this.count;
		}
		else {
			return 0;
		}
	}
	
	@Override
	public int distinct() {
		// The distinct count is 1 once at least one matching value has been added, and 0 before
		// that.
		return count > 0 ? 1 : 0;
	}
	
	@Override
	public void print() {
		System.out.println(this.getValue() + ": " + this.count());
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof SingletonBucket) {
			return this.value.equals(((SingletonBucket) o).getValue());
		}
		else {
			// Comparing with any object other than a SingletonBucket throws instead of returning
			// false.
			throw new UnsupportedOperationException();
		}
	}
	
	@Override
	public int hashCode() {
		return this.value.hashCode();
	}
	
	@Override
	public int compareTo(Object o) {
		Value other;
		
		if (o instanceof Value) {
			other = (Value) o;
		}
		else if (o instanceof SingletonBucket) {
			other = ((SingletonBucket) o).getValue();
		}
		else {
			throw new UnsupportedOperationException();
		}
		
		return this.value.compareTo(other);
	}

}
