/*
 * Stores one value range, where a null bound means the range is open on that side, together with
 * its value count and distinct count. The two counts are written together by set; getValue and add
 * throw UnsupportedOperationException, and countII throws NotImplementedException.
 */
package distributions.histogram;

import data.type.Value;

import exceptions.NotImplementedException;

import java.util.Objects;

public class RangeBucket implements Bucket {
	
	private Value lowerBound;
	private Value upperBound;
	/**
	 * Count and distinct stay null until set is called, so calling count, distinct or print before
	 * that unboxes null and throws NullPointerException.
	 */
	private Integer count;
	private Integer distinct;
	
	public RangeBucket(Value lowerBound, Value upperBound) {
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
		this.count = null;
		this.distinct = null;
	}
	
	public void set(int count, int distinct) {
		this.count = count;
		this.distinct = distinct;
	}
	
	@Override
	public Value getValue() {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public Value getLowerBound() {
		return this.lowerBound;
	}
	
	@Override
	public Value getUpperBound() {
		return this.upperBound;
	}
	
	@Override
	public void add(Value value) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int count() {
		return count;
	}

	@Override
	public int countII(Value lowerBound, Value upperBound) {
		throw new NotImplementedException();
	}

	@Override
	public int distinct() {
		return distinct;
	}
	
	@Override
	public void print() {
		
		// Null bounds print as empty, so an open lower range with upper bound 5 prints as "[:5]: 4
		// values, 2 distinct".
		System.out.println(
				"[" + (this.lowerBound == null ? "" : this.lowerBound) 
				+ ":" + (this.upperBound == null ? "" : this.upperBound)
				+ "]: " + this.count() + " values, " + distinct + " distinct");
	}

    @Override
    public int hashCode() {
        // bounds may be null for the outermost buckets
        return (Objects.hashCode(this.lowerBound) << 16) + (Objects.hashCode(this.upperBound) & 0xFFFF);
    }
}
