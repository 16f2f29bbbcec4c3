/*
 * Keeps M independent chain samples of the last N tuples, each chain a list whose head is the
 * sampled tuple and whose later entries are successor indices. On each add, a chain restarts with
 * the new tuple with probability 1 / min(count, N) from random.nextInt, and the same new entry
 * object is shared by every chain that restarts in that call. Otherwise the head is dropped once
 * its index is count - N, which moves the next entry to the head, and a successor whose index
 * equals count receives the tuple and schedules a further successor.
 */
package sampling.window;

import data.type.IntegerValue;
import data.type.Tuple;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import math.random.MyRandom;

import relational.aggregation.GeneralizedCounter;

import sampling.AbstractSampleImpl;
import sampling.Sample;

/**
 * Implementation of the chain-sampling algorithm for sampling a count-based window.
 */
public class ChainSample extends AbstractSampleImpl implements Sample {
	
	/** Length of the window in terms of number of tuples */ 
	private int N;
	
	/** Independent samples, one for maintaining each chain */
	private List<List<ChainSampleEntry>> samples;
	
	/** Pseudo-random generator */
	private MyRandom random;


	/** 
	 * Initialize the sampler.
	 * @param M number of independent samples
	 * @param N window length in terms of tuples
	 * @param random pseudo-random generator
	 */
	public ChainSample (int M, int N, MyRandom random) {
		this.N = N;
		samples = new ArrayList<>(M);
		
		for(int m = 0; m < M; m++) 
			samples.add(new LinkedList<ChainSampleEntry>());
		
		this.random = random;
	}
	
	/** 
	 * Initialize the sampler.
	 * @param M number of independent samples
	 * @param N window length in terms of tuples
	 */
	public ChainSample (int M, int N) {
		this (M, N, MyRandom.getInstance());
	}
	

	@Override
	public void add(Tuple t) {
		count++;
		
		ChainSampleEntry newEntry = null;
		
		for(List<ChainSampleEntry> sample: samples) {
			
			// Until N tuples have arrived, the bound is the number seen so far.
			if (random.nextInt(Math.min(count, N)) == 0) {
				sample.clear();
				if (newEntry == null)
					newEntry = new ChainSampleEntry(t, count);
				sample.add(newEntry);
				// The successor index starts at count + 1, offset by random.nextInt(N - 1).
				sample.add(new ChainSampleEntry(count + 1 + random.nextInt(N - 1)));
			} else {
				
				// The head leaves the window exactly N arrivals after its own; the next entry then
				// becomes the sampled tuple.
				if (sample.get(0).getTimestamp() == count - N)
					sample.remove(0);
				
				Iterator<ChainSampleEntry> it = sample.iterator();
				// The head is skipped; only successor entries wait for a tuple.
				it.next();
				while(it.hasNext()) {
					ChainSampleEntry entry = it.next();
					
					if (entry.getTimestamp() < count)
						continue;
					if (entry.getTimestamp() > count)
						break;
					
					// The arriving tuple fills the successor with index count, and a new successor
					// is appended after it.
					entry.setTuple(t);
					sample.add(new ChainSampleEntry(count + 1 + random.nextInt(N - 1)));
					break;
				}
			}
		}
	}

	@Override
	public void clear() {
		count = 0;
		for(List<ChainSampleEntry> sample : samples)
			sample.clear();
	}
	

	
	@Override
	public Collection<Tuple> getSample() {
		// One tuple per non-empty chain, taken from the head.
		List<Tuple> result = new ArrayList<>(1);
		for(List<ChainSampleEntry> sample : samples) {			
			if (!sample.isEmpty())
				result.add(sample.get(0).getTuple());
		}
		return result;
	}
	
	@Override
	public void print() {
		
		for(List<ChainSampleEntry> sample : samples) {
			Iterator<ChainSampleEntry> it = sample.iterator();
			if (!it.hasNext())
				continue;
			// Prints the head index, a bar, then the successor indices of each chain.
			System.out.print(it.next().getTimestamp()+" | ");
			while (it.hasNext()) {
				System.out.print(it.next().getTimestamp());
				if (it.hasNext())
					System.out.print(" ");
			}
			System.out.print("; ");
		}
		System.out.println();
	}
	
	/**
	 * Total entries over all chains, used to measure memory.
	 */
	private int chainSize() {
		int c = 0;
		for (List<ChainSampleEntry> sample : samples)
			c += sample.size();
		return c;
	
	}
	

	
	/**
	 * Repeats 100000 runs of 100 adds with one chain and window 10, tallying which sets are
	 * sampled and the average chain length.
	 */
	public static void main(String[] args) {
		int M = 1;
		int N = 10;
		int l = 100;
		ChainSample sample = new ChainSample(M, N);
		
		GeneralizedCounter<Set<Tuple>> counter = new GeneralizedCounter<>();
		
		long sumSize = 0;
		for (int i=0; i<100000; i++) {
			sample.clear();
			for(int j=0; j < l; j++) {
				sample.add(new IntegerValue(j));
			}
			Set<Tuple> s = new HashSet<Tuple>();
			s.addAll(sample.getSample());
			counter.add(s);
			
			sumSize += sample.chainSize();
		}
		System.out.println(counter);
		System.out.println("Average chain size: " + sumSize / 100000.0);
	}


}
