/*
 * Builds a new tuple that holds the values of chosen columns of an input tuple, in the order
 * listed. A column listed twice is copied twice.
 */
package relational;

import data.type.GenericTuple;
import data.type.Tuple;

public class TupleProjection {
    private int[] columns;
    
    public TupleProjection(int[] columns) {
        this.columns = columns;
    }

    public TupleProjection() {
        this.columns = new int[0];
    }
    
    public TupleProjection(int column1) {
        this(new int[] { column1 });
    }
    
    public TupleProjection(int column1, int column2) {
        this(new int[] { column1, column2 });
    }
    
    public TupleProjection(int column1, int column2, int column3) {
        this(new int[] { column1, column2, column3 });
    }

    public Tuple project(Tuple t) {
        // With no columns or a null tuple, the input itself is returned rather than a copy, so an
        // empty projection acts as the identity.
        if (columns.length == 0 || t == null) {
            return t;
        }
        
        Tuple result = new GenericTuple(columns.length);
        
        for (int column : columns) {
            result.addValue(t.getValue(column));
        }        

        return result;
    }
}
