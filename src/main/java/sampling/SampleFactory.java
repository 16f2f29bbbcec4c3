/*
 * Produces fresh Sample instances through the tuple aggregator factory contract.
 */
package sampling;

import data.type.Tuple;

import relational.aggregation.AggregatorFactory;

public interface SampleFactory extends AggregatorFactory<Tuple> {

    public Sample newInstance();
}
