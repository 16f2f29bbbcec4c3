package data.functions;

import data.type.Tuple;

/**
 * A GenericFunction is a function which takes a <code>Tuple</code> as an input
 * and return some type of value.
 */
public interface GenericFunction {

	/**
	 * Computes a value from a tuple
	 * 
	 * @param t
	 *            an input tuple on which the function is evaluated on
	 * @return the value of the computed function
	 */
	public Object compute(Tuple t);

} // GenericFunction
