/*
 * Mutable pair of a key's probability of being stored and whether it actually was; KeyMap updates
 * both in place when references are combined.
 */
package sampling.schema;

/**
 * Inclusion probability and inclusion flag of a key.
 */
public final class KeyDescriptor {
	
	private double probability;
	private boolean isIncluded;
	
	public KeyDescriptor(double prob, boolean isIncluded) {
		this.probability = prob;
		this.isIncluded = isIncluded;
	}
	
	public double getProbability() {
		return probability;
	}
	
	public void setProbability(double prob) {
		this.probability = prob;
	}
	
	public boolean isIncluded() {
		return isIncluded;
	}
	
	public void setIncluded(boolean isIncluded) {
		this.isIncluded = isIncluded;
	}
}
