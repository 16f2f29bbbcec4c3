/*
 * Each entry, keyed by a primary-key Tuple value, accumulates the chance that some referencing
 * tuple stored that key, treating the sources as independent. add folds in one referencing tuple
 * and merge folds in a whole map. Both combine probabilities as 1-(1-a)(1-b), so 0.5 and 0.2 give
 * 0.6. The included flag can be raised but never lowered.
 */
package sampling.schema;

import data.type.Tuple;

import java.util.HashMap;
import java.util.Map;

/**
 * Mapping from primary keys to KeyDescriptors.
 */
public class KeyMap extends HashMap<Tuple,KeyDescriptor> {
	
	private static final long serialVersionUID = -3609447690500670695L;

	public int totalIncluded() {
		int totalIncluded = 0;
		for (KeyDescriptor desc : this.values()) {
			if (desc.isIncluded())
				totalIncluded++;
		}
		return totalIncluded;
	}

	public void add(Tuple key, double inclusionProbability, boolean isIncluded) {
		KeyDescriptor desc = get(key);
		if (desc == null) {
			desc = new KeyDescriptor(inclusionProbability, isIncluded);
			put(key, desc);
		}
		else {
			double oldProbability = desc.getProbability();
			double newProbability = 1.0 - (1.0 - oldProbability) * (1.0 - inclusionProbability);
			desc.setProbability(newProbability);
			if (isIncluded) {
				desc.setIncluded(isIncluded);
			}
		}
	}
	
	public void merge(KeyMap other) {
		for (Map.Entry<Tuple, KeyDescriptor> reference : other.entrySet()) {
			Tuple key = reference.getKey();
			KeyDescriptor desc = get(key);
			if (desc == null) {
				// A fresh descriptor is created so that later updates here leave the other map's
				// entries unchanged.
				desc = new KeyDescriptor(reference.getValue().getProbability(), reference.getValue().isIncluded());
				put(key, desc);
			}
			else {
				double p1 = reference.getValue().getProbability();
				double p2 = desc.getProbability();
				double p = 1.0 - (1.0-p1) * (1.0-p2);
				desc.setProbability(p);
				if (reference.getValue().isIncluded())
					desc.setIncluded(true);
			}
		}
	}
}
