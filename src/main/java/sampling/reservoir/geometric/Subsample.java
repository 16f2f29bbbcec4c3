/*
 * Groups the tuples of one flush: disk segments, a stack of set-aside tuples placed at stackIndex,
 * and an in-memory list. GeometricFile drops front segments, fills the stack and evicts tuples
 * through removeRandomTuples.
 */
package sampling.reservoir.geometric;

import data.type.Tuple;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;

public class Subsample {

	private LinkedList<Segment> segments;
	private List<Tuple> inMemorySamples;
	private Stack<Tuple> stack;
	private int stackIndex;
	private Random random;
	
	public Subsample(int stackIndex, Random random) {
		this.segments = new LinkedList<Segment>();
		this.stack = new Stack<Tuple>();		
		this.stackIndex = stackIndex;
		inMemorySamples = new Vector<Tuple>();
		this.random = random;
	}
	
	public void add(Segment s) {
		segments.add(s);
	}
	
	public void addAll(Collection<Tuple> tuples) {
		inMemorySamples.addAll(tuples);
	}
	
	public Segment get(int index) {
		return segments.get(index);
	}

	public Stack<Tuple> getStack() {
		return stack;
	}
	
	/**
	 * Removes the first-added segment, which GeometricFile treats as the largest.
	 */
	public void dropLargestSegment() {
		segments.remove(0);
	}
	
	/**
	 * Takes from the top of the stack first, then random in-memory tuples, then empties segments
	 * front to back; asking for more than size() runs the iterator out, and next() throws
	 * NoSuchElementException.
	 */
	public void removeRandomTuples(int i) {
		while (i > 0 && !stack.isEmpty()) {
			stack.pop();
			i--;
		}
		
		while (i > 0 && inMemorySamples.size() > 0) {
			i--;
			int index = random.nextInt(inMemorySamples.size());
			inMemorySamples.set(index, inMemorySamples.get(inMemorySamples.size()-1));
			inMemorySamples.remove(inMemorySamples.size()-1);
		}
		
		if(i>0) {
			Iterator<Segment> it = segments.iterator();
			Segment s = it.next();
			while(i>0) {
				while (s.size() == 0) {
					s=it.next();
				}
				s.removeRandomElement();
				i--;
			}
		}		
	}
	
	public int size() {
		int sampleSize=0;
		
		for (Segment t : segments) {
			sampleSize+=t.size();
		}
		
		sampleSize+=stack.size();
		sampleSize+=inMemorySamples.size();
		
		return sampleSize;
	}

	public int getNoSegments() {
		return segments.size();
	}
	
	/**
	 * Checks segments only; stack and memory tuples are not counted.
	 */
	public boolean isEmpty() {
		return segments.isEmpty();
	}
	
	public Collection<Tuple> getData() {
		// A copy in this order: segments, then the stack from bottom to top, then memory, wrapped
		// read-only.
		List<Tuple> result = new Vector<Tuple>(size());
		
		for (Segment s : segments) {
			result.addAll(s.getData());
		}
		
		result.addAll(stack);
		
		result.addAll(inMemorySamples);
		
		return Collections.unmodifiableList(result);
	}
	
	public int getStackIndex() {
		return stackIndex;
	}
	
	/**
	 * Counts the in-memory list only, not the stack.
	 */
	public int getMemoryConsumption() {
		return inMemorySamples.size();
	}
	
}
