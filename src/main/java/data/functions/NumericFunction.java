package data.functions;

import data.type.Tuple;

/**
 * A NumericFunction is a special type of <code>GenericFunction</code> the
 * returns a numeric value, given a <code>Tuple</code> as an input.
 */
public interface NumericFunction extends GenericFunction {

	/**
	 * Computes a numerical value from a tuple
	 * 
	 * @param t
	 *            an input tuple on which the function is evaluated on
	 * @return the value of the computed function
	 */
	public Double compute(Tuple t);

} // NumericFunction
