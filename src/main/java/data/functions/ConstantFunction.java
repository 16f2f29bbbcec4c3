package data.functions;

import data.type.Tuple;

/**
 * Function that returns a constant value for every tuple
 */
public class ConstantFunction implements NumericFunction {

    private double c;

    public ConstantFunction(double c) {
        this.c = c;
    }

    /**
     * The tuple is never read, so every input gives the same value.
     */
    public Double compute(Tuple t) {
        return c;
    }
} // ConstantFunction
