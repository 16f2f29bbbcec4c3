/*
 * Occurrence counter for a tuple with unit increment and decrement; the no-argument constructor
 * starts at zero.
 */
package sampling;

import data.type.Tuple;

import relational.aggregation.Counter;

public class TupleCounter extends Counter<Tuple> {

    public TupleCounter(int initialCount) {
        super(initialCount);
    }

    public TupleCounter() {
        this(0);
    }

    public void inc() {
        this.count++;
    }

    public void dec() {
        this.count--;
    }
}
