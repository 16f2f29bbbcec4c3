/*
 * Keeps running power sums of one value per tuple, read from a fixed column or computed by a
 * NumericFunction, so count, sum, mean and variance are available without storing tuples. Slot 0
 * counts tuples and slot i holds the sum of value^i; add and remove update every slot. The
 * variance and mean overloads taking tuples leave those tuples out using local copies, never
 * changing the stored sums. The estimate methods turn the stored variance into the variance of a
 * sample mean or sum.
 */
package math;

import data.functions.NumericFunction;
import data.type.DoubleValue;
import data.type.Tuple;
import data.type.TupleFactory;

import java.util.List;

public class Totals {
	private double[] totals;

	private Integer column = null;

	private NumericFunction function = null;

	/**
	 * i is the highest power kept, so the array has i + 1 slots; the variance methods need i of at
	 * least 2 and throw otherwise.
	 */
	public Totals(int i, int column) {
		totals = new double[i + 1];
		this.column = column;
		this.function = null;
	}

	public Totals(int i, NumericFunction function) {
		totals = new double[i + 1];
		this.column = null;
		this.function = function;
	}

	/**
	 * The array is cloned so the copy updates independently, while the column and function are
	 * shared.
	 */
	public Totals(Totals total) {
		totals = total.totals.clone();
		this.column = total.column;
		this.function = total.function;
	}

	/**
	 * A non-null column wins; otherwise the function supplies the value.
	 */
	public void add(Tuple tuple) {
		double value;
		if (column != null) {
			value = tuple.getValue(column).getDouble();
		} else {
			value = function.compute(tuple);
		}
		// x runs through value, value^2, ..., so slot i gains value^i; with two powers and value 3
		// the slots gain 1, 3 and 9.
		double x = 1;
		totals[0] += 1;
		for (int i = 1; i < totals.length; i++) {
			x *= value;
			totals[i] += x;
		}
	}

	public void addAll(List<Tuple> tuples) {
		for (Tuple tuple : tuples) {
			this.add(tuple);
		}
	}

	/**
	 * Exact mirror of add, so adding then removing a tuple restores the sums up to rounding.
	 */
	public void remove(Tuple tuple) {
		double value;
		if (column != null) {
			value = tuple.getValue(column).getDouble();
		} else {
			value = function.compute(tuple);
		}
		double x = 1;
		totals[0] -= 1;
		for (int i = 1; i < totals.length; i++) {
			x *= value;
			totals[i] -= x;
		}
	}

	public double getVariance() {
		if (totals.length > 2 && totals[0] != 0) {
			// Population variance E[x^2] - E[x]^2, clamped at 0 because rounding can push it
			// slightly negative; for values 1, 2 and 10 the slots are 3, 13, 105 and the result is
			// 35 - (13/3)^2 ≈ 16.22.
			double var = (totals[2] / totals[0] - MathTools.square(totals[1] / totals[0]));
			return var < 0 ? 0 : var;
		} else if (totals.length > 2) {
			return 0;
		} else {
			throw new IllegalStateException();
		}
	}

	public double getVariance(Tuple tuple) {
		if (totals.length > 2 && totals[0] != 0) {
			double value;
			if (column != null) {
				value = tuple.getValue(column).getDouble();
			} else {
				value = function.compute(tuple);
			}
			// Subtracting the tuple from local copies gives the variance of the remaining values.
			double totals0 = totals[0] - 1;
			double totals1 = totals[1] - value;
			double totals2 = totals[2] - value * value;

			double var = totals2 / totals0 - MathTools.square(totals1 / totals0);
			return var < 0 ? 0 : var;
		}
		throw new IllegalStateException();
	}

	public double getVariance(List<Tuple> tuples) {
		if (totals.length > 2 && totals[0] != 0) {
			double totals0 = totals[0];
			double totals1 = totals[1];
			double totals2 = totals[2];
			// Each listed tuple is removed from the local sums only, giving the variance of what
			// is left.
			for (Tuple t : tuples) {
				double value;
				if (column != null) {
					value = t.getValue(column).getDouble();
				} else {
					value = function.compute(t);
				}
				totals0 -= 1;
				totals1 -= value;
				totals2 -= value * value;

			}
			double var = totals2 / totals0 - MathTools.square(totals1 / totals0);
			return var < 0 ? 0 : var;
		}
		throw new IllegalStateException();
	}

	/**
	 * Variance of a mean taken from sampleSize of the getCount() values: variance / n times the
	 * finite-population factor 1 - n / N.
	 */
	public double getAVGEstimateVariance(int sampleSize) {
		return getVariance() / sampleSize
				* (1 - ((double) sampleSize) / getCount());
	}

	public double getAVGEstimateVariance(Tuple tuple, int sampleSize) {
		return getVariance(tuple) / sampleSize
				* (1 - ((double) sampleSize) / getCount());
	}

	public double getSUMEstimateVariance(int sampleSize) {
		// A sum estimate is N times a mean estimate, so its variance scales by N squared.
		return MathTools.square((double) getCount()) * getAVGEstimateVariance(sampleSize);
	}

	public int getCount() {
		return (int) totals[0];
	}

	public double getSum() {
		if (totals.length > 1) {
			return totals[1];
		}
		throw new IllegalStateException();
	}

	public double getSquareSum() {
		if (totals.length > 2) {
			return totals[2];
		}
		throw new IllegalStateException();
	}

	public double get(int i) {
		if (totals.length > i) {
			return totals[i];
		}
		throw new IllegalStateException();
	}

	public double getMean() {
		if (totals.length > 1 && totals[0] != 0) {
			return totals[1] / totals[0];
		}
		throw new IllegalStateException();
	}

	public double getMean(Tuple tuple) {
		if (totals.length > 1 && totals[0] != 0) {
			double value;
			if (column != null) {
				value = tuple.getValue(column).getDouble();
			} else {
				value = function.compute(tuple);
			}
			// Mean of the other values with this tuple left out.
			double totals0 = totals[0] - 1;
			double totals1 = totals[1] - value;

			return (totals1 / totals0);
		}
		throw new IllegalStateException();
	}

	public double getSkewness() {
		// to be implemented!!!
		return 0;
	}

	/**
	 * Prints the slots 3.0, 13.0, 105.0 for values 1, 2 and 10, then their variance.
	 */
	public static void main(String[] args) {
		Totals test = new Totals(2, 0);
		test.add(TupleFactory.getTuple(new DoubleValue(1.0)));
		test.add(TupleFactory.getTuple(new DoubleValue(2.0)));
		test.add(TupleFactory.getTuple(new DoubleValue(10.0)));
		for (int i = 0; i < test.totals.length; i++) {
			System.out.println(test.totals[i]);
		}
		System.out.println(test.getVariance());
	}

}
