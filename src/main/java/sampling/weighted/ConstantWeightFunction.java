/*
 * Gives every tuple the same weight, the one passed to the constructor, ignoring the tuple itself.
 */
package sampling.weighted;

import data.type.Tuple;

public class ConstantWeightFunction implements WeightFunction {
    private double weight;

    public ConstantWeightFunction(double weight) {
        this.weight = weight;
    }

    @Override
    public double getWeigth(Tuple tuple) {
        return weight;
    }
}
