/*
 * Per-table step of join-synopsis sampling: each tuple gets an independent Bernoulli draw at the
 * sampling fraction q. A tuple that loses the draw is still kept in refTable when a stored tuple
 * of a referencing table points at its key.
 */
package sampling.schema;

import data.iterator.TupleIteratorMetaData;
import data.type.Tuple;

import java.util.Random;

import relational.schema.SchemaGraphNode;

public class JoinSynopsisData extends ReferenceSamplingData {
	
	public JoinSynopsisData(SchemaGraphNode node, Random random, double samplingFraction) { 
		super(node, random, samplingFraction);
	}

    /**
     * Samples the tuple with the sampling fraction; otherwise keeps it in the
     * reference table if an included tuple references it.
     */
	@Override
	protected KeyDescriptor process(Tuple t, TupleIteratorMetaData metaData) {
		KeyDescriptor keyDescriptor = references.get(node.getPrimaryKey().extract(t, metaData));
		double p; 
		boolean isReferenced;
		if (keyDescriptor == null) {
			p = 0.0;
			isReferenced = false;
		}
		else {
			p = keyDescriptor.getProbability();
			isReferenced = keyDescriptor.isIncluded();
		}
		
		// check if we can reuse the tuple
		boolean isStored = false;
		if (random.nextDouble() < samplingFraction) {
			sample.add(t);
			isStored = true;
		}
		else if (isReferenced) {
			refTable.add(t);
			isStored = true;
		}
		// The returned probability is 1-(1-q)(1-p), the chance the tuple ends up stored: q=0.1 and
		// p=0.5 give 0.1+0.9*0.5=0.55.
		return new KeyDescriptor(samplingFraction + (1.0 - samplingFraction) * p, isStored);
	}
	
	@Override
	public double expectedSize(double samplingFraction) {
	    // Keys absent from references count q each; every referenced key adds its own stored
	    // probability instead.
	    double expectedSize = (tableSize - references.size()) * samplingFraction;
		for (KeyDescriptor desc : references.values())
			expectedSize += samplingFraction + (1.0 - samplingFraction) * desc.getProbability();
		return expectedSize;
	}
}
