/*
 * Ordered list of insert and delete operations on tuples that can be replayed into the set of
 * tuples they leave behind. computeDataset replays them in order and rejects a sequence that
 * inserts a tuple already present or deletes one that is absent. check turns that failure into
 * false, while computeNetSize only counts and does no such validation.
 */
package data.structures;

import data.type.IntegerValue;
import data.type.Tuple;
import data.type.TupleFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Sequence {

	private List<Operation> sequence;

	public Sequence() {
		sequence = new ArrayList<Operation>();
	}

	public Sequence(Sequence sequence) {
		this.sequence = new ArrayList<Operation>(sequence.size());
		this.append(sequence);
	}

	public Sequence(Operation.Type type, int from, int to) {
		// Capacity is only a hint; the loop adds to - from + 1 items, and none when from > to.
		sequence = new ArrayList<Operation>(Math.max(1, to - from));
		// Example: INSERT, 1, 3 yields +1 +2 +3, with both ends included.
		for (int i = from; i <= to; i++) {
			this.append(new Operation(type, TupleFactory
					.getFixedSchemaTuple(new IntegerValue(i))));
		}
	}

	public void append(Operation op) {
		sequence.add(op);
	}

	public void append(Sequence seq) {
		sequence.addAll(seq.getOperations());
	}

	public int size() {
		return sequence.size();
	}

	/**
	 * Read-only view of the live list, so later appends show through it.
	 */
	public List<Operation> getOperations() {
		return Collections.unmodifiableList(sequence);
	}

	public boolean check() {
		try {
			this.computeDataset();
			return true;
		} catch (IllegalStateException e) {
			return false;
		}
	}

	public Set<Tuple> computeDataset() {
		Set<Tuple> result = new HashSet<Tuple>(sequence.size());
		for (Operation op : sequence) {
			switch (op.getType()) {
			case INSERT:
				if (!result.add(op.getValue())) {
					throw new IllegalStateException("Invalid sequence.");
				}
				break;
			case DELETE:
				// Example: +1 -1 -1 fails here at the second delete, since 1 is no longer present.
				if (!result.remove(op.getValue())) {
					throw new IllegalStateException("Invalid sequence.");
				}
				break;
			}
		}
		return result;
	}

	public int computeNetSize() {
		int result = 0;
		for (Operation op : sequence) {
			switch (op.getType()) {
			case INSERT:
				result++;
				break;
			case DELETE:
				result--;
				break;
			}
		}
		return result;
	}

	public void print() {
		StringBuffer s = new StringBuffer();
		for (Operation op : sequence) {
			switch (op.getType()) {
			case INSERT:
				s.append("+");
				break;
			case DELETE:
				s.append("-");
				break;
			}
			s.append(op.getValue().toString());
			s.append(" ");
		}
		System.out.println(s);
	}
}
