/*
 * Holds the two counts AugmentedBernoulliSample keeps per tuple: X lives in the inherited count
 * field, so the base inc and dec also change X, while Y is a separate field.
 */
package sampling.bernoulli;

import sampling.TupleCounter;

public class AugmentedTupleCounter extends TupleCounter {

    private int Y;

    public AugmentedTupleCounter(int X, int Y) {
        super(X);
        this.Y = Y;
    }

    public AugmentedTupleCounter() {
        this(0, 0);
    }

    public void setX(int X) {
        this.count = X;
    }

    public int getX() {
        return this.count;
    }

    public void incX() {
        this.count++;
    }

    public void decX() {
        this.count--;
    }

    public void setY(int Y) {
        this.Y = Y;
    }

    public int getY() {
        return this.Y;
    }

    public void incY() {
        this.Y++;
    }

    public void decY() {
        this.Y--;
    }
}
