/*
 * Maintains a time-window sample by giving every tuple a label and storing it in two sorted sets,
 * one ordered by timestamp and one by label. add advances the clock, purges old items through the
 * timestamp order, then inserts the new item into both sets. The private add and remove keep the
 * two sets in step. The reported sample is derived on demand from the k smallest labels.
 */
package archive.sampling.window;

import data.functions.ColumnValueFunction;
import data.functions.NumericFunction;
import data.type.Tuple;
import data.type.TupleFactory;

import exceptions.NotImplementedException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import math.random.MyRandom;

import sampling.AbstractSampleImpl;
import sampling.window.SampleItem;

public class TargetWindowSample extends AbstractSampleImpl {

	/** Tree sorted by timestamp. */
	private SortedSet<SampleItem> byTimestamp;
	/** Tree sorted by label. */
	private SortedSet<SampleItem> byLabel;
	/** Sample size. */
	private int k;
	/** Function used to extract the timestamp from the data. */
	private NumericFunction timestampFunction;
	/** Current time. */
	private double now;
	/** Effective window size. */
	private double windowWidth;
	/** Random number generator. */
	private MyRandom random;

	/**
	 * When set, a tuple whose timestamp, truncated to int, equals labels[i] gets label i / 10, and
	 * any other tuple gets -1. main sets it to run every ordering of four labels.
	 */
	public double[] labels = null;

	public TargetWindowSample(int k, NumericFunction timestampFunction,
			double width, MyRandom random) {
		this.byTimestamp = new TreeSet<SampleItem>(SampleItem
				.getTimestampComparator());
		this.byLabel = new TreeSet<SampleItem>(SampleItem.getTagComparator());
		this.k = k;
		this.timestampFunction = timestampFunction;
		this.windowWidth = width;
		this.random = random;
		// Starting the clock at -1 makes add reject any first tuple with a timestamp below -1.
		this.now = -1;
	}

	public TargetWindowSample(int k, NumericFunction timestampFunction,
			double width) {
		this(k, timestampFunction, width, new MyRandom());
	}

	@Override
	public void add(Tuple t) {
		double timestamp = timestampFunction.compute(t);
		if (timestamp < now) {
			throw new IllegalArgumentException();
		}
		now = timestamp;
		this.advanceTime();
		double label;
		if (labels != null) {
			label = -1;
			for (int i = 0; i < labels.length; i++) {
				// Example: with labels {2, 1, 3, 4}, a tuple at timestamp 1 matches index 1 and
				// gets label 0.1.
				if (labels[i] == (int) timestamp) {
					label = i / 10.0;
					break;
				}
			}
		} else {
			label = random.nextDouble();
		}
		SampleItem e = new SampleItem(timestamp, t, label);
		add(e);
	}

	private void add(SampleItem e) {
		byTimestamp.add(e);
		byLabel.add(e);
	}

	private void remove(SampleItem e) {
		byTimestamp.remove(e);
		byLabel.remove(e);
	}

	/**
	 * Advance time, maybe without adding a tuple.
	 * 
	 * @param newts
	 *            The new current time
	 */
	public void advanceTime(double newts) {
		this.now = newts;
		this.advanceTime();
	}

	private void advanceTime() {
		while (byTimestamp.size() > 0) {
			SampleItem e = byTimestamp.first();
			double timestamp = e.getTimestamp();
			// Items are kept until they are 2 * windowWidth old, so items with timestamp in (now -
			// 2w, now - w] stay stored and still use up slots in getNetSample without being
			// returned.
			if (timestamp > now - 2 * windowWidth) {
				break;
			}
			remove(e);
		}
	}

	@Override
	public void clear() {
		this.byTimestamp.clear();
		this.byLabel.clear();
		this.now = -1;
	}

	@Override
	public int size() {
		// The net sample is rebuilt on every call, so size costs a scan of up to k labels.
		return getNetSample().size();
	}

	@Override
	public int maxSize() {
		return k;
	}

	@Override
	public List<Tuple> getSample() {
		Set<SampleItem> netSample = this.getNetSample();
		List<Tuple> result = new ArrayList<Tuple>(netSample.size());
		for (SampleItem e : netSample) {
			result.add(e.getData());
		}
		return result;
	}

	private Set<SampleItem> getNetSample() {
		Set<SampleItem> netSample = new HashSet<SampleItem>();
		int k = this.k;
		for (SampleItem e : byLabel) {
			// Walks labels in ascending order and uses one of the k slots per item even when it is
			// expired, so the result can be smaller than k. Example: k = 2, width 3, now 4, two
			// lowest labels at timestamps 1 and 3: 1 is not above 4 - 3, so only the item at 3 is
			// returned.
			if (k == 0) {
				break;
			}
			if (e.getTimestamp() > now - windowWidth) {
				netSample.add(e);
			}
			k--;
		}
		return netSample;
	}

	@Override
	public void print() {
		throw new NotImplementedException();
	}

	public static void main(String[] args) {
		double[][] labels = {//
		{ 1, 2, 3, 4 }, { 1, 2, 4, 3 }, { 1, 3, 2, 4 }, { 1, 3, 4, 2 },
				{ 1, 4, 2, 3 }, { 1, 4, 3, 2 }, { 2, 1, 3, 4 }, { 2, 1, 4, 3 },
				{ 2, 3, 1, 4 }, { 2, 3, 4, 1 }, { 2, 4, 1, 3 }, { 2, 4, 3, 1 },
				{ 3, 1, 2, 4 }, { 3, 1, 4, 2 }, { 3, 2, 1, 4 }, { 3, 2, 4, 1 },
				{ 3, 4, 1, 2 }, { 3, 4, 2, 1 }, { 4, 1, 2, 3 }, { 4, 1, 3, 2 },
				{ 4, 2, 1, 3 }, { 4, 2, 3, 1 }, { 4, 3, 1, 2 }, { 4, 3, 2, 1 }, };
		// Each run uses k = 2 and width 3 with four tuples built from 1 to 4, and prints the
		// stored items next to the sorted net sample.
		for (double[] label : labels) {
			TargetWindowSample s = new TargetWindowSample(2,
					new ColumnValueFunction(0), 3);
			s.labels = label;
			s.add(TupleFactory.getFixedSchemaTuple(1));
			s.add(TupleFactory.getFixedSchemaTuple(2));
			s.add(TupleFactory.getFixedSchemaTuple(3));
			s.add(TupleFactory.getFixedSchemaTuple(4));
			List<Tuple> s2 = s.getSample();
			Collections.sort(s2);
			System.out.print("[" + (int) label[0] + (int) label[1]
					+ (int) label[2] + (int) label[3] + "]: ");
			System.out.println(s.byTimestamp + " --> " + s2);
		}
	}
}
