/*
 * Per-table step of linked Bernoulli sampling: each tuple lands in the sample with probability
 * exactly the sampling fraction q, and tuples already stored for references are reused. process
 * compares q with p, the probability that a referencing tuple stored this key. It then tops up or
 * thins the referenced tuples to reach q.
 */
package sampling.schema;

import data.iterator.TupleIteratorMetaData;
import data.type.Tuple;

import java.util.Random;

import relational.schema.SchemaGraphNode;

public class LinkedBernoulliData extends ReferenceSamplingData {
	
	public LinkedBernoulliData(SchemaGraphNode node, Random random, double samplingFraction) { 
		super(node, random, samplingFraction);
	}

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
		boolean isStored = true;
		if (p < samplingFraction) {
			// use referenced tuples, add the remaining ones where necessary
			if (isReferenced)
				sample.add(t);
			else {
				// Top-up keeps the total at q: p + (1-p)(q-p)/(1-p) = q, so p=0.04 and q=0.1 give
				// a draw probability of 0.0625. An unreferenced key has p=0 and gets a plain q
				// draw.
				if (random.nextDouble() < (samplingFraction - p)/(1-p)) 
					sample.add(t);
				else
					isStored = false;
			}
		} 
		else if (p > samplingFraction) {
			if (isReferenced) {
				// Thinning gives p*(q/p)=q; tuples that lose the draw stay in refTable because a
				// referencing tuple needs them.
				if (random.nextDouble() < samplingFraction / p)
					sample.add(t);
				else {
					refTable.add(t);
				}
			}
			else 
				isStored = false;
		} 
		else {
			if (isReferenced)
				sample.add(t);
			else 
				isStored = false;
		}
		return new KeyDescriptor(Math.max(p, samplingFraction), isStored);
	}

	@Override
	public double expectedSize(double samplingFraction) {
	    double expectedSize = (tableSize - references.size()) * samplingFraction;
		for (KeyDescriptor desc : references.values())
			expectedSize += Math.max(samplingFraction, desc.getProbability());
		return expectedSize;
	}
}
