package sampling.reservoir;

import cern.jet.random.Distributions;
import cern.jet.random.engine.RandomEngine;

import data.iterator.TupleIteratorMetaData;
import data.type.Tuple;
import data.type.TupleFactory;

import evaluation.io.Disk;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import math.random.MyRandom;

import sampling.sequential.SequentialSample;

/**
 * A reservoir sample, which defers insertions till a refresh is issued. Thereby, a 
 * differential file (the log) maintains the insertions. 
 * 
 */
public class ReservoirSampleDeferred extends AbstractReservoirSample {
	/** A list of the deferred insertions. */
	protected List<Tuple> log;
	/** The number of insertions in the deferred log. */
	protected int noDeferredInserts;
	/** The number of the transactions to skip before the next insert. */
	protected int skip;
	/** Indicates the refresh implementation to use. <code>SIMPLE</code> stands for a simple, inefficient
	 * refresh. <code>ARRAY</code> stands for a refresh implementation based on an array of size <code>n</code>,
	 * which can be used to implement a shuffle in an efficient manner. <code>STACK</code> uses a stack of the
	 * used seats. <code>NOMEM</code> stands for the refresh implementation, which does not need any additional
	 * memory.*/
	protected REFRESH_IMPL refreshImpl;
	/** Indicates the remaining number of transactions to go through till the initial build phase is terminated. */
	protected int buildPhase;
	/** Indicates if the log should contain all change activity or only the candidates. */
	protected boolean maintainFullLog;
	/** An instance of {@link Disk} to perform disk accesses to perform the refresh of 
	 * the sample. Can be <code>null</code>.*/
	protected Disk disk;
	/** An instance of {@link Disk} for reading the log. Can be null. */
	protected Disk logDisk;
	/** An instance of Disk to write to the log. */
	protected Disk logDiskWriteOnly;
	
	
	/** The implementation to use when refreshing the sample. */
	public enum REFRESH_IMPL {
		SIMPLE, // Simple implementation.
		ARRAY, // Refresh implementation with array of size n.
		STACK, // Refresh implementation without array but with a stack of the used seats.
		NOMEM;
	};
	
	/** The memory used relative to the size of the reservoir i.e. by comparing the 
	 * number of memory to the size of the sample. */
	protected int memoryOfLastRefresh = -1;
	
	/** If <code>maintainFullLog</code>, this vector contains all indexes of the candidates in the log. */
	protected Vector<Integer> candidateIndexes;
	
	/**
	 * Creates a reservoir sample, which defers insertions till a refresh is issued.
	 * 
	 * @param metadata the meta data describing the tuples that make up this sample
	 * @param targetSize the size of the sample
	 * @param maintainFullLog indicates if the full log should be maintained
	 */
	public ReservoirSampleDeferred(TupleIteratorMetaData metadata, int targetSize, boolean maintainFullLog) {
		super(metadata, targetSize, new MyRandom());
		log = new Vector<Tuple>();
		noDeferredInserts = 0;
		// -1 means no skip has been drawn yet.
		skip = -1;
		refreshImpl = REFRESH_IMPL.NOMEM;
		// The first targetSize inserts go straight into the sample; only later ones are deferred.
		buildPhase = targetSize;
		this.maintainFullLog = maintainFullLog;
		candidateIndexes = null;
		logDisk = null;
		logDiskWriteOnly = null;
	}
	
	/**
	 * Creates a reservoir sample, which defers insertions till a refresh is issued.
	 * 
	 * @param metadata the meta data describing the tuples that make up this sample
	 * @param targetSize the size of the sample
	 */
	public ReservoirSampleDeferred(TupleIteratorMetaData metadata, int targetSize) {
		this(metadata, targetSize, true);
	}
	
	/**
	 * Creates a reservoir sample, which defers insertions till a refresh is issued.
	 * This version does not take a {@link TupleIteratorMetaData} argument.
	 * 
	 * @param targetSize the size of the sample
	 */
	public ReservoirSampleDeferred(int targetSize) {
		this(null,targetSize);
	}
	
	@Override
	public void add(Tuple tuple) {
		if(buildPhase > 0) {
			/*
			 * Implement the build phase: during this phase, simply insert the initial tuples
			 * till the full sample size is reached.
			 */
			
			count++;
			buildPhase--;
			// Write to disk if a full block of the main sample is reached.
			if(disk != null && sample.size() % disk.getEntriesPerBlock() == 0) 
				disk.writeBlock(sample.size()/disk.getEntriesPerBlock());
			// Added after the disk check, so sample.size() there was the 0-based position of this
			// tuple.
			sample.add(tuple);
			memoryOfLastRefresh = 0; // No memory used in build phase.
			return;
		}
		// Counts every insert after the build phase, logged or not, so count + noDeferredInserts
		// is the population seen so far.
		noDeferredInserts++;
		if(!maintainFullLog) {
			// Do not maintain the full log but skip the correct number of transactions according to
			// Algorithm Z for reservoir sampling and then perform the next insert.
			if(skip > 0)
				skip--;
			else {
				// skip == -1 also falls to the branch below, so the first deferred tuple is tested
				// directly and is a candidate with probability targetSize/(targetSize+1), since
				// count equals targetSize right after the build phase.
				if(skip == 0) {
					// We are at the position of the next candidate in the insert stream.
					
					// Write to disk if a full block of the log is reached.
					if(logDisk != null && log.size() % logDisk.getEntriesPerBlock() == 0) 
						logDisk.writeBlock(log.size()/logDisk.getEntriesPerBlock());
					if(logDiskWriteOnly != null && log.size() % logDiskWriteOnly.getEntriesPerBlock() == 0) 
						logDiskWriteOnly.writeBlock(log.size()/logDiskWriteOnly.getEntriesPerBlock());
					
					// Create a log entry for the tuple.
					// Do not check in the tuple, because this decision already took place.
					log.add(tuple);
				}
				else {
					// Determine if the tuple is a candidate. Need to adapt the population size to
					// account for itself.
					int z = random.nextInt(targetSize + 1);	
					if(z < targetSize) {	
						// Write to disk if a full block of the log is reached.
						if(logDisk != null && log.size() % logDisk.getEntriesPerBlock() == 0) 
							logDisk.writeBlock(log.size()/logDisk.getEntriesPerBlock());
						if(logDiskWriteOnly != null && log.size() % logDiskWriteOnly.getEntriesPerBlock() == 0) 
							logDiskWriteOnly.writeBlock(log.size()/logDiskWriteOnly.getEntriesPerBlock());
						
						// Create a log entry.
						// Do not check in the tuple, because this decision already took place.
						log.add(tuple);
					}
				}
				
				// The current tuple has been processed according to Algorithm Z of reservoir sampling.
				// Thus, determine the size of the skip.
				skip = skipZ(targetSize, count + noDeferredInserts + 1);
			}
		}
		else {
			// Store this tuple create an entry in the log.
			
			// Write to disk if a full block of the log is reached.
			if(logDisk != null && log.size() % logDisk.getEntriesPerBlock() == 0) 
				logDisk.writeBlock(log.size()/logDisk.getEntriesPerBlock());
			// With the full log every tuple is recorded; candidates are picked only at refresh.
			if(logDiskWriteOnly != null && log.size() % logDiskWriteOnly.getEntriesPerBlock() == 0) 
				logDiskWriteOnly.writeBlock(log.size()/logDiskWriteOnly.getEntriesPerBlock());
			
			// Do not check in the tuple, because this decision already took place.
			log.add(tuple);
		}
	}
	
	@Override
	public void remove(Tuple tuple) {
		// Deletions are not supported with deferred insertion.
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Apply the deltas of the differential file to the actual sample by shuffling the differential file
	 * and sequentially updating the sample.
	 */
	@Override
	public void refresh() {
		if(log.isEmpty())
			return;
		
		if(maintainFullLog) {
			// In the case of full logging, first determine the candidates.
			candidateIndexes = new Vector<Integer>();
			// Only when no skip has been drawn yet since the build phase.
			if(skip == -1)
				skip = skipZ(targetSize, count + 1);
			int index;
			// Candidates sit at skip, then every skip+1 positions further on, each new skip drawn
			// from the position of the tuple after that index. Example: skips 2 then 3 pick log indexes 2 and
			// 6.
			for(index = skip; index < log.size(); index += skip + 1) {
				candidateIndexes.add(index);
				skip = skipZ(targetSize, count + index + 2);
			}
			skip = index - log.size();
			// No candidate: the log is dropped without touching the sample.
			if(candidateIndexes.isEmpty()) {
				log.clear();
				count += noDeferredInserts;
				noDeferredInserts = 0;
				return;
			}
		}
		
		// Select the actual refresh implementation.
		if(refreshImpl.equals(REFRESH_IMPL.SIMPLE))
			refreshSimple();
		else if(refreshImpl.equals(REFRESH_IMPL.ARRAY))
			refreshArray();
		else if(refreshImpl.equals(REFRESH_IMPL.STACK))
			refreshStack();
		else if(refreshImpl.equals(REFRESH_IMPL.NOMEM))
			refreshNomem();
		
		if(maintainFullLog)
			candidateIndexes = null;
		
		log.clear();
		// The population count absorbs the deferred inserts only now, after the refresh has used
		// the old count.
		count += noDeferredInserts;
		noDeferredInserts = 0;
	}
	
	public void setRefreshImpl(REFRESH_IMPL refreshImpl) {
		this.refreshImpl = refreshImpl;
	}
	
	/**
	 * This version of refresh writes each of the d candidates to a random 
	 * position of the sample.
	 */
	private void refreshSimple() {
		int d = !maintainFullLog?log.size():candidateIndexes.size();
		for(int i = 0; i < d; i++) {
			// A later candidate may land on a slot an earlier one already took; the last write
			// wins.
			int z = random.nextInt(sample.size());
			if(!maintainFullLog) {
				sample.set(z, log.get(i));
				if(logDisk != null) 
					logDisk.read(i);
			}
			else {
				int index = candidateIndexes.get(i);
				sample.set(z, log.get(index));
				if(logDisk != null) 
					logDisk.read(index);
			}
			if(disk != null) 
				disk.write(z);
		}
		memoryOfLastRefresh = 0;
	}
	
	/**
	 * This version of refresh implements a refresh using an array of size n.
	 */
	private void refreshArray() {
		int n = sample.size();
		int d = !maintainFullLog?log.size():candidateIndexes.size();
		// 'Shuffle' the log by assigning each candidate to a random seat.
		// Thereby, represent the sequential order of the samples by an array (n entries).
		// Each entry determines the actual order by its value. We keep a list of the occupied buckets
		// to preserve the sequential order.
		int[] seats = new int[n];
		for(int i = 0; i < n; i++)
			seats[i] = -1;
		
		int assignedSeats = 0;
		for(int i = 0; i < d; i++) {
			int seat = random.nextInt(n);
			if(seats[seat] == -1)
				assignedSeats++;
			// A later candidate overwrites an earlier one on the same seat, as in sequential
			// replacement; assignedSeats counts distinct seats only.
			seats[seat] = i; // Occupy the seat.
		}
		
		// Now, rearrange the entries in a list in which the order of the occupied seats is preserved.
		Vector<Integer> temp = new Vector<Integer>(assignedSeats);
		int pos = 0;
		for(int i = 0; i < assignedSeats; i++) {
			while(seats[pos] == -1)
				pos++;
			temp.add(seats[pos++]);
		}
		
		// Finally, sort this list and use it to overwrite the seats array.
		Collections.sort(temp);
		pos = 0;
		for(int i = 0; i < assignedSeats; i++) {
			while(seats[pos] == -1)
					pos++;
			seats[pos++] = (int)(temp.get(i));
		}
		
		temp = null;
		
		// The seats array is now shuffled correctly; write all entries
		// to their seats.
		for(int i = 0; i < n; i++)
			if(seats[i] != -1) {
				if(!maintainFullLog) {
					sample.set(i, log.get(seats[i]));
					if(logDisk != null) 
						logDisk.read(seats[i]);
				}
				else {
					int index = candidateIndexes.get(seats[i]);
					sample.set(i, log.get(index));
					if(logDisk != null) 
						logDisk.read(index);
				}
				if(disk != null) 
					disk.write(i);
			}
		
		memoryOfLastRefresh = n;
	}
	
	/**
	 * Actually implements refresh by using a stack for shuffling the entries.
	 * Note that this only works correctly if the deferred transactions are sampled already.
	 * The stack holds the log indexes of the used seats, at most n entries.
	 */
	private void refreshStack() {
		int n = sample.size();
		int d = !maintainFullLog?log.size():candidateIndexes.size();
		Stack<Integer> usedSeats = new Stack<Integer>();
		int noUsedSeats = 0;
		double p = 1.0;
		// The walk goes backwards from the newest candidate. p starts at 1.0, so the newest
		// candidate is always kept; after k are kept, p is (n-k)/n. Example with n=4: p is 1, 3/4,
		// 2/4, 1/4.
		for(int index = d - 1; index >= 0; index -= Distributions.nextGeometric(p, random.getMersenneTwister()) + 1) {
			usedSeats.push(index);
			if(n == ++noUsedSeats)
				break;
			p =  (double)(n - noUsedSeats) / n;
		}
		
		// The stack holds at most n entries and pops them in ascending log order, matching the
		// forward pass below.
		memoryOfLastRefresh = noUsedSeats;
		int freeSeats = n - noUsedSeats;
		
		for(int i = 0; ;) {
			// The last two arguments are the positions left and the items still to place; at i = 0
			// they are n and noUsedSeats.
			int skip = SequentialSample.skipD(random, n-i, n-i-freeSeats);
			
			if(skip == -1) // no more reservoir seats to add -> done
				return;
			
			freeSeats -= skip;
			
			i += skip;
			
			if(skip < 0 || i >= n)
				break;
			
			int logIndex = (int)usedSeats.pop();
			if(!maintainFullLog) {
				sample.set(i, log.get(logIndex));
				if(logDisk != null) 
					logDisk.read(logIndex);
			}
			else {
				int ind = candidateIndexes.get(logIndex);
				sample.set(i, log.get(ind));
				if(logDisk != null) 
					logDisk.read(ind);
			}
			if(disk != null) 
				disk.write(i);
			i++;
		}
	}
	
	/**
	 * Implements refresh without a stack. The first pass is replaced by running the skips
	 * on a clone of the Mersenne Twister.
	 * Note that this only works correctly if the deferred transactions are already sampled.
	 * 
	 * This version of refresh requires only constant additional memory.
	 */
	private void refreshNomem() {
		int n = sample.size();
		int d = !maintainFullLog?log.size():candidateIndexes.size();
		// The clone keeps the engine's state: the skips are simulated on the real engine and
		// replayed from the clone, so the draws of skipD below do not fall between the replayed ones.
		RandomEngine myRandomEngine = (RandomEngine)random.getMersenneTwister().clone();
		
		// Simulate the skips with the real random engine to find the first log index.
		int index = 0;
		// Sums the n forward skips with p = 1/n, 2/n, ..., 1, the mirror of the backward walk in
		// refreshStack. Example: d = 10 and a sum of 7 give a first log index of 3.
		for(int i = 1; i <= n; i++) {
			double p = (double)i / n;
			 index += Distributions.nextGeometric(p, random.getMersenneTwister()) + 1;
		}
		index = d - index;
		
		int virtualPos = 0;
		int noFreeSeats;
		// While the index is negative, the smallest-p skips are replayed from the clone one
		// at a time; virtualPos counts them, and they become the unfilled seats.
		while(index < 0) {
			virtualPos++;
			double p = (double)(virtualPos) / n;
			index += Distributions.nextGeometric(p, myRandomEngine) + 1;
		}
		
		noFreeSeats = virtualPos;
		
		for(int pos = 0; ;) {
			int skip = SequentialSample.skipD(random, n-pos, n-virtualPos);
			
			if(skip == -1) // no more reservoir seats to add -> done
				break;
			
			noFreeSeats -= skip;
			
			pos += skip;
			
			if(skip < 0 || pos >= n)
				break;
			
			virtualPos++;
			if(!maintainFullLog) {
				sample.set(pos, log.get(index));
				if(logDisk != null) 
					logDisk.read(index);
			}
			else {
				int ind = candidateIndexes.get(index);
				sample.set(pos, log.get(ind));
				if(logDisk != null) 
					logDisk.read(ind);
			}
			if(disk != null) 
				disk.write(pos);
			// p grows by 1/n per written candidate, so the last one uses p = 1 and skips nothing.
			double p = (double)virtualPos / n;
			index += Distributions.nextGeometric(p, myRandomEngine) + 1;
			pos++;
		}
		
		memoryOfLastRefresh = 0;
		
	}
	
	/**
	 * @return the number of deferred inserts
	 */
	public int getDeferredCount() {
		return noDeferredInserts;
	}
	
	/**
	 * @return the size of the differential file
	 */
	public int getDeferredSize() {
		return log.size();
	}
	
	public int getMemoryOfLastRefresh() {
		return memoryOfLastRefresh;
	}
	
	/**
	 * Adds a candidate to the differential file.
	 * WARNING: This method clearly violates the abstraction in the sense that it allows
	 * a sample to work on a differential file.
	 * 
	 * @param tuple a tuple to add
	 */
	public void addCandidate(Tuple tuple) {
		// Write to disk if a full block of the log is reached.
		if(logDisk != null && log.size() % logDisk.getEntriesPerBlock() == 0) 
			logDisk.writeBlock(log.size()/logDisk.getEntriesPerBlock());
		if(logDiskWriteOnly != null && log.size() % logDiskWriteOnly.getEntriesPerBlock() == 0) 
			logDiskWriteOnly.writeBlock(log.size()/logDiskWriteOnly.getEntriesPerBlock());
		
		// Appended without a candidate test and without counting it in noDeferredInserts; the
		// caller decides.
		log.add(tuple);
	}
	
	/**
	 * Register a disk that records the accesses to this sample.
	 * 
	 * @param disk a disk of tuples
	 */
	public void setDisk(Disk disk) {
		this.disk = disk;
	}
	
	public Disk getDisk() {
		return disk;
	}
	
	
	/**
	 * Register a disk that records the accesses to the log.
	 * 
	 * @param disk a disk of tuples
	 */
	public void setLogDisk(Disk disk) {
		logDisk = disk;
	}
	
	public void setLogDiskWriteOnly(Disk disk) {
		logDiskWriteOnly = disk;
	}
	
	public Disk getLogDisk() {
		return logDisk;
	}
	
	public Disk getLogDiskWriteOnly() {
		return logDiskWriteOnly;
	}
	
	public static void main(String[] args) throws ClassNotFoundException, SQLException {
		Tuple t1 = TupleFactory.getFixedSchemaTuple(1);
		Tuple t2 = TupleFactory.getFixedSchemaTuple(2);
		Tuple t3 = TupleFactory.getFixedSchemaTuple(3);
		Tuple t4 = TupleFactory.getFixedSchemaTuple(4);
		Tuple t5 = TupleFactory.getFixedSchemaTuple(5);
		Tuple t6 = TupleFactory.getFixedSchemaTuple(6);
		
		int[] counts = new int[6];
		
		// Checks uniformity: six tuples go into a sample of size 1, so each count should be near
		// 100000/6, about 16667.
		for(int i = 0; i < 100000; i++) {
			ReservoirSampleDeferred sample = new ReservoirSampleDeferred(null, 1, true);
			sample.setRefreshImpl(REFRESH_IMPL.NOMEM);
			sample.add(t1);
			sample.add(t2);
			sample.add(t3);
			sample.add(t4);
			sample.add(t5);
			sample.add(t6);
			
			sample.refresh();
			
			counts[sample.getIterator().next().getValue(0).getInt() - 1]++;
		}
		
		for(int i = 0; i < 6; i++)
			System.out.println((i + 1) + "\t" + counts[i]);
	}

}
