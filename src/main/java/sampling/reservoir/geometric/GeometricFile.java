/*
 * Keeps a fixed-size random sample of a tuple stream as a geometric file. Chosen tuples gather in
 * an in-memory buffer, and each time it fills, bufferFlush splits the shuffled buffer into
 * segments of shrinking size, written through an optional Disk, plus an in-memory tail, all
 * grouped into one Subsample. Until the recomputed target size is reached every tuple is kept, and
 * each flush makes a subsample with one segment fewer. After that, each flush evicts a random
 * share from every subsample, drops each one's front segment and folds the oldest subsample into
 * the new one. add counts tuples in t, which bufferFlush reads to tell the two phases apart.
 */
package sampling.reservoir.geometric;

import data.type.Tuple;
import data.type.TupleFactory;

import evaluation.io.Disk;
import evaluation.io.VirtualDisk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import math.random.MyRandom;

public class GeometricFile {

	/**
	 * The list is ordered by falling segment count: subsamples are appended while filling,
	 * inserted at index 0 afterwards, and the oldest is removed from the end.
	 */
	private List<Subsample> subsamples;

	private List<Tuple> buffer;
	/**
	 * Segment sizes in creation order, which never rise while init builds them; their sum is at
	 * least bufferCapacity.
	 */
	private List<Integer> segmentSizes;
	private int bufferCapacity;
	/**
	 * Buffer length that triggers a flush; while filling it shrinks by one segment size per flush,
	 * since each later subsample gets one segment fewer.
	 */
	private int maximalBuffersize;

	private int targetSize;
	private double alpha;
	/**
	 * Bound for the tuples a flush keeps in memory; init replaces it with the actual remainder.
	 */
	private int beta;

	private MyRandom random;

	private int sampleNumber;
	/**
	 * Segments with an index below this go to disk, and the rest of each flush stays in memory.
	 */
	private int numberOfSegmentsOnDisk;
	private int t = 0;

	private Disk disk;
	/**
	 * Next free disk position for a subsample stack or segment.
	 */
	private int index;

	private int noBufferFlushes;
	private boolean lastInsertFlushedBuffer;

	public GeometricFile(int targetSize, int bufferCapacity, int beta) {
		this.targetSize = targetSize;
		this.bufferCapacity = bufferCapacity;
		this.beta = beta;
		this.random = new MyRandom();
		this.disk = null;
		this.t = 0;
		this.index = 0;
		this.sampleNumber = 0;

		this.noBufferFlushes = 0;
		this.lastInsertFlushedBuffer = false;

		init();
	}

	private void init() {
		buffer = new ArrayList<Tuple>(bufferCapacity);
		maximalBuffersize = bufferCapacity;

		// For example, targetSize 1,000,000 and bufferCapacity 100,000 give alpha 0.9, so the
		// segments are 10,000, 9,000, 8,100 and so on.
		alpha = 1d - ((double) bufferCapacity / (double) targetSize);

		segmentSizes = new Vector<Integer>(1,1);

		int totalSize = 0;
		double currentSize = bufferCapacity * (1d - alpha);
		int size;

		numberOfSegmentsOnDisk = -1;

		int noSegment = 0;
		while (totalSize < bufferCapacity) {
			// The first point at which no more than beta buffer tuples remain ends the disk
			// segments; that remainder becomes the in-memory tail and replaces beta.
			if (numberOfSegmentsOnDisk == -1 && bufferCapacity - totalSize <= beta) {
				numberOfSegmentsOnDisk = noSegment;
				beta = bufferCapacity - totalSize;
			}

			// The minimum of 1 keeps totalSize rising, so the loop ends.
			size = Math.max((int) Math.floor(currentSize), 1);

			segmentSizes.add(size);
			totalSize += size;
			currentSize *= alpha;

			noSegment++;
		}

		// Filling flush k holds the segment sizes from k onward, so size i is counted by i+1
		// flushes: sizes 3, 2, 1 give a target of 3+4+3 = 10.
		targetSize = 0;
		for (int i=0;i < segmentSizes.size(); i++) {
			targetSize += (i+1) * segmentSizes.get(i);
		}

		subsamples = new Vector<Subsample>(segmentSizes.size() + 1, 1);

	}

	public void add(Tuple tuple) {
		t++;

		// While filling, every tuple is kept; afterwards a tuple enters with probability
		// targetSize/t, going to buffer slot m if that slot is filled and being appended
		// otherwise.
		if (t <= targetSize) {
			buffer.add(tuple);
		} else {
			int m = random.nextInt(t);
			if (m < targetSize) {
				if (m < buffer.size()) {
					buffer.set(m, tuple);
				} else {
					buffer.add(tuple);
				}
			}
		}

		lastInsertFlushedBuffer = false;
		if (buffer.size() == maximalBuffersize) {
			bufferFlush(buffer);
			noBufferFlushes++;
			lastInsertFlushedBuffer = true;
		}
	}

	public void bufferFlush(List<Tuple> buffer) {
		// Shuffling makes each segment a random subset of the buffer.
		Collections.shuffle(buffer, random);

		if (t <= targetSize) {
			Subsample newSubsample = new Subsample(index, random);
			// reserve room for the subsample's stack before its segments
			index = (int) (index + 3.0 * Math.sqrt(bufferCapacity));

			// Rounds index up to the next block boundary, moving a whole block when it is already
			// aligned: 948 (3*sqrt(100,000)) at 128 entries per block becomes 1024.
			if (disk != null) {
				index += (disk.getEntriesPerBlock() - (index % disk.getEntriesPerBlock()));
			}

			int bufferIndex = 0;

			// Filling flush k gets segments k to numberOfSegmentsOnDisk-1, taken from the front of
			// the buffer in turn.
			for (int i = sampleNumber; i < numberOfSegmentsOnDisk; i++) {
				int size = segmentSizes.get(i);
				Segment s = new Segment(size, index, random);
				s.addAll(buffer.subList(bufferIndex, bufferIndex+size));
				bufferIndex += size;

				if(disk != null) {
					int start = s.getDiskIndex() / disk.getEntriesPerBlock();
					disk.writeBlock(start, start + size / disk.getEntriesPerBlock() + 1);
				}
				newSubsample.add(s);

				index += size;
				if(disk != null) {
					index += (disk.getEntriesPerBlock() - (index % disk.getEntriesPerBlock()));
				}
			}

			newSubsample.addAll(buffer.subList(bufferIndex, buffer.size()));

			// The segments and the subsample copied the elements, so clearing the buffer leaves
			// them filled.
			buffer.clear();

			subsamples.add(newSubsample);

			// After the last filling flush the limit returns to full capacity for the steady
			// phase.
			if (t == targetSize) {
				maximalBuffersize = bufferCapacity;
			} else {
				maximalBuffersize -= segmentSizes.get(sampleNumber);
			}

		} else {
			// The new subsample reuses the stack area of the oldest subsample, which it replaces
			// at the end.
			int stackIndex = subsamples.get(subsamples.size()-1).getStackIndex();
			Subsample newSubsample = new Subsample(stackIndex, random);

			List<Integer> subsampleSizes = new ArrayList<Integer>(subsamples.size());
			for (Subsample s : subsamples) {
				subsampleSizes.add(s.size());
			}

			int m, j;
			// This local t shadows the field, including the reset to 0 below.
			int t;
			// Entry j counts the tuples subsample j loses in this flush.
			List<Integer> newSegmentSizes = new ArrayList<Integer>(segmentSizes.size());
			for (int i=0;i<segmentSizes.size();i++) {
				newSegmentSizes.add(0);
			}

			// pick the subsample losing each replaced tuple, weighted by its remaining size
			for (int i=0;i<bufferCapacity;i++) {
				m = random.nextInt(targetSize - i);
				j=-1;
				// This assumes the subsample sizes add up to targetSize; with sizes 5, 3, 2 and m
				// = 6, the walk passes subsample 0 and stops at subsample 1.
				t = m;
				while (t >= 0) {
					j++;
					t -= (subsampleSizes.get(j) - newSegmentSizes.get(j));
				}

				newSegmentSizes.set(j, newSegmentSizes.get(j) + 1);
			}

			subsampleSizes = null;

			int epsilon;
			Subsample subsample;
			int bufferIndex = 0;
			int i = 0;

			for (i=0; i<numberOfSegmentsOnDisk; i++) {

				subsample = subsamples.get(i);
				Segment oldSegment = subsample.get(0);

				epsilon = newSegmentSizes.get(i) - oldSegment.size();

				// When a subsample loses more than its front segment holds, the buffer tuples
				// beyond segmentSizes[i] go onto the new stack, taken from the buffer before any
				// segment is filled.
				if (epsilon > 0) {
					if (disk != null) {
						int start = subsample.getStackIndex() + subsample.getStack().size();
						disk.write(start - epsilon, start);
					}

					epsilon = newSegmentSizes.get(i) - segmentSizes.get(i);
					while (epsilon > 0) {
						newSubsample.getStack().push(buffer.get(bufferIndex++));
						epsilon--;

					}

				}
			}

			for (i=0; i<numberOfSegmentsOnDisk; i++) {
				subsample = subsamples.get(i);
				Segment oldSegment = subsample.get(0);

				epsilon = newSegmentSizes.get(i) - oldSegment.size();

				// When a subsample loses fewer, the survivors of its front segment move to its own
				// stack (100 tuples and 30 losses move 70), so dropping the segment keeps them.
				if (epsilon < 0) {
					if (disk != null) {
						int start = oldSegment.getDiskIndex();
						disk.read(start, start - epsilon);
					}

					while (epsilon < 0) {
						subsample.getStack().push(oldSegment.removeRandomElement());
						epsilon++;

					}

				}
			}

			for (i=0; i<numberOfSegmentsOnDisk; i++) {
				subsample = subsamples.get(i);
				Segment oldSegment = subsample.get(0);

				// The new segment holds at most the segment size and reuses the old segment's disk
				// position.
				int newSegmentSize = Math.min(segmentSizes.get(i), newSegmentSizes.get(i));
				Segment newSegment = new Segment(newSegmentSize, oldSegment.getDiskIndex(), random);
				subsample.dropLargestSegment();
				// The losses beyond the largest segment are taken once it is dropped, so none of them
				// falls on the dropped segment.
				if (newSegmentSizes.get(i) > oldSegment.size()) {
					subsample.removeRandomTuples(newSegmentSizes.get(i) - oldSegment.size());
				}
				newSegment.addAll(buffer.subList(bufferIndex, bufferIndex+newSegmentSize));
				bufferIndex += newSegmentSize;

				newSubsample.add(newSegment);

				if (disk != null) {
					int start = newSegment.getDiskIndex() / disk.getEntriesPerBlock();
					disk.writeBlock(start, start + newSegmentSize / disk.getEntriesPerBlock() + 1);
				}
			}

			t = 0;
			// Subsamples without disk segments lose their share at random.
			for (i=numberOfSegmentsOnDisk; i<newSegmentSizes.size(); i++) {
				subsample = subsamples.get(i);
				t+= newSegmentSizes.get(i);

				subsample.removeRandomTuples(newSegmentSizes.get(i));
			}

			newSubsample.addAll(buffer.subList(bufferIndex, buffer.size()));

			// The oldest subsample's tuples join the new one's memory before it is removed,
			// keeping the subsample count fixed.
			subsamples.add(0, newSubsample);
			Subsample last = subsamples.get(subsamples.size() - 1);
			newSubsample.addAll(last.getData());
			subsamples.remove(subsamples.size()-1);

			if (disk != null) {
				int start = newSubsample.getStackIndex();
				disk.write(start, start + newSubsample.getStack().size());
			}

			buffer.clear();

		}
		sampleNumber++;
	}

	public int size() {
		int size=0;

		for (Subsample t : subsamples) {
			size+= t.size();
		}

		return size;
	}

	public void setDisk(Disk disk) {
		this.disk = disk;
	}

	public Disk getDisk() {
		return this.disk;
	}

	/**
	 * In-memory tuples of every subsample plus the full buffer capacity.
	 */
	public int getMemoryConsumption() {
		int result = 0;

		for (Subsample s : subsamples) {
			result+=s.getMemoryConsumption();
		}

		result+=bufferCapacity;

		return result;
	}

	public Collection<Tuple> getSample() {
		List<Tuple> result = new Vector<Tuple>(targetSize);

		for(Subsample s : subsamples) {
			result.addAll(s.getData());
		}

		return result;
	}

	public int getNoBufferFlushes() {
		return this.noBufferFlushes;
	}

	public boolean lastIndexFlushedBuffer() {
		return lastInsertFlushedBuffer;
	}

	public int getTargetSize() {
		return this.targetSize;
	}

	/**
	 * Skips the selection done in add and leaves t unchanged.
	 */
	public void addToBuffer(Tuple t) {
		buffer.add(t);
		lastInsertFlushedBuffer = false;

		if (buffer.size() == maximalBuffersize) {
			bufferFlush(buffer);
			noBufferFlushes++;
			lastInsertFlushedBuffer = true;
		}
	}

	/**
	 * Discards the buffered tuples without writing them.
	 */
	public void flushBuffer() {
		buffer.clear();
	}

	/**
	 * Fills a sample of the recomputed target size, then adds tuples until three more flushes
	 * occur, printing the tuple count and the sample size.
	 */
	public static void main(String[] args) {

		GeometricFile sample = new GeometricFile(1000000, 100000, 128);
		sample.setDisk(new VirtualDisk(128));

		System.out.println("actual target size: " + sample.targetSize);
		Tuple t;
		for (int i=0;i<sample.targetSize; i++) {
			t = TupleFactory.getFixedSchemaTuple(i);
			sample.add(t);
		}
		System.out.println(sample.t + " : " + sample.size());

		int bf = sample.getNoBufferFlushes();
		int i = sample.targetSize;

		while (bf+3 > sample.getNoBufferFlushes()) {
			t=TupleFactory.getFixedSchemaTuple(i);
			sample.add(t);
			i++;
		}

		System.out.println(sample.t + " : " + sample.size());


	}

}
