/*
 * Weights each tuple by the value at one fixed column index, read as a double.
 */
package sampling.weighted;

import data.type.Tuple;

public class ColumnWeightFunction implements WeightFunction {

    private int column;

    public ColumnWeightFunction(int column) {
        this.column = column;
    }

    @Override
    public double getWeigth(Tuple tuple) {
        return tuple.getValue(column).getDouble();
    }
}
