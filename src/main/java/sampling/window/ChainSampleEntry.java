/*
 * Holds a tuple with its integer arrival index; a successor entry starts with only the index and
 * gets its tuple later through setTuple.
 */
package sampling.window;

import data.type.Tuple;

public class ChainSampleEntry {
	
	private Tuple t;
	private int timestamp;
	
	public ChainSampleEntry (Tuple t, int timestamp) {
		this.t = t;
		this.timestamp = timestamp;
	}
	
	public ChainSampleEntry (int timestamp) {
		this(null, timestamp);
	}
	
	public void setTuple(Tuple t) {
		this.t = t;
	}
	
	public Tuple getTuple() {
		return t;
	}

	public int getTimestamp() {
		return timestamp;
	}
	
}
