/*
 * Maps a tuple to a numeric weight, returned as a double.
 */
package sampling.weighted;

import data.type.Tuple;

public interface WeightFunction {
    double getWeigth(Tuple tuple);
}
