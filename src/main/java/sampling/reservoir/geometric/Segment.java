/*
 * Holds one segment's tuples together with its disk position; GeometricFile fills it from the
 * buffer, and Subsample or GeometricFile take random tuples out of it.
 */
package sampling.reservoir.geometric;

import data.type.Tuple;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import math.random.MyRandom;

public class Segment {

	private List<Tuple> tuples;
	private MyRandom random;
	private int diskIndex;
	
	public Segment(int size, int diskIndex, MyRandom randomGenerator) {
		this.random = randomGenerator;
		this.diskIndex = diskIndex;
		tuples = new ArrayList<Tuple>(size);
	}

	public int size() {
		return tuples.size();
	}
	
	public void add(Tuple tuple) {
		tuples.add(tuple);
	}
	
	public void addAll(List<Tuple> l) {
		tuples.addAll(l);
	}
	
	public Tuple removeRandomElement() {
		// Moves the last tuple into the chosen slot and trims the end in constant time, which
		// changes the order: [a,b,c,d] with index 1 leaves [a,d,c].
		int index = random.nextInt(tuples.size());
		Tuple t = tuples.get(index);
		
		tuples.set(index, tuples.get(tuples.size()-1));
		tuples.remove(tuples.size()-1);
		
		return t;
	}
	
	public void setDiskIndex(int i) {
		diskIndex = i;
	}
	
	public int getDiskIndex() {
		return diskIndex;
	}
	
	public Collection<Tuple> getData() {
		// This is a read-only view, so later changes to the segment show through it.
		return Collections.unmodifiableList(tuples);
	}
	
}
