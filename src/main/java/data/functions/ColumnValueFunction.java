package data.functions;

import data.type.Tuple;
import data.type.Value;

/**
 * Function that simply returns the (numeric) column with the given index.
 */
public class ColumnValueFunction implements NumericFunction {

    private int column; // column to be read
    private double treatNullsAs; // value returned when the column value is null

    public ColumnValueFunction(int column, double treatNullsAs) {
        this.column = column;
        this.treatNullsAs = treatNullsAs;
    }

    public ColumnValueFunction(int column) {
        // Missing values read as 0.
        this(column, 0);
    }

    public Double compute(Tuple t) {
        Value v = t.getValue(column);
        // Only a null Value object is replaced by treatNullsAs; a Value that wraps null is passed
        // to getDouble unchanged.
        if ( v == null ) {
            return treatNullsAs;
        } // if
        return v.getDouble();
    } // compute

} // ColumnValueFunction
