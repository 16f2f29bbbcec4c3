/*
 * Reads every row of a DB2 table and counts each group formed by keeping exactly k attributes and
 * setting the rest to null. It then repeatedly takes the group with the fewest rows still
 * uncovered and picks one original row that covers it. Each picked row gets the lowest and highest
 * summed last-column value among the groups it matches. groupsAll and groupsK shrink as rows are
 * picked, and the picked rows are printed and written to another table.
 */
package sandbox;

import data.iterator.ColumnMetaData;
import data.iterator.TupleIterator;
import data.iterator.TupleIteratorMetaData;
import data.iterator.input.CollectionIterator;
import data.iterator.input.DB2Iterator;
import data.type.IntegerValue;
import data.type.Tuple;
import data.type.TupleFactory;
import data.type.Value;
import data.writer.DB2AppWriter;
import data.writer.ListWriter;
import data.writer.OutputStreamWriter;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import sql.SqlGenerator;

public class CombiTest {

	public static void main(String[] args) throws ClassNotFoundException, SQLException, IOException {
		// TPC-H
		String dbName = "tpch";
		String groupAllTable = "test2";
		// Number of attributes kept per group; combi and the exact-match tests below both use it.
		int k = 2;

		TupleIterator groupAllIterator = new DB2Iterator(dbName, "select * from " + groupAllTable);
		// Each row holds the attribute values followed by one integer column that applyCombi sums;
		// the width of the first row sets how many attributes there are.
		List<Tuple> groupsAll = ListWriter.getList(groupAllIterator);

		System.out.println("Step 1");
		List<Tuple> groupsK = applyCombi(groupsAll, k);
		// Sorts groups by row count, the second-to-last value appended by applyCombi, so the loop
		// below starts from the rarest group.
		Collections.sort(groupsK, new Comparator<Tuple>() {

			@Override
			public int compare(Tuple t1, Tuple t2) {
				return t1.getValue(t1.size() - 2).compareTo(t2.getValue(t1.size() - 2));
			}

		});

		System.out.println("Step 2");

		List<List<Boolean>> combinations = new Vector<>();
		combi(combinations, new Vector<Boolean>(), groupsAll.get(0).size() - 1, k);

		List<Tuple> result = new Vector<>();
		List<Tuple> groupsKfull = new Vector<>(groupsK);
		while (groupsK.size() > 0) {
			Tuple groupK = groupsK.remove(0);
			// Only the first size-2 values of groupK are attributes; its last two are the row
			// count and the sum.
			List<Tuple> satisfyingTuples = new Vector<>(groupK.getValue(groupK.size() - 2).getInt());
			for (Tuple groupAll : groupsAll) {
				int matches = 0;
				for (int i = 0; i < groupK.size() - 2; i++) {
					if (groupAll.getValue(i).equals(groupK.getValue(i))) {
						matches++;
					}
				}
				if (matches == k) {
					satisfyingTuples.add(groupAll);
				}
			}
			Tuple satisfyingTuple = null;
			Tuple bounds = null;
			List<Tuple> matchingTuples = null;
			// With several candidates, the one matching the most still-uncovered groups wins; on a
			// tie, the newer one replaces it when its high bound minus low bound is larger.
			if (satisfyingTuples.size() == 1) {
				satisfyingTuple = satisfyingTuples.get(0);
				matchingTuples = getMatchingTuples(satisfyingTuple, groupsK, k);
				// Bounds use groupsKfull, so groups already covered by earlier picks still widen
				// the range.
				bounds = getBounds(satisfyingTuple, groupsKfull, k);
			} else {
				satisfyingTuple = null;
				int satisfyingTupleCount = -1;
				for (Tuple groupAll : satisfyingTuples) {
					List<Tuple> candidateMatches = getMatchingTuples(groupAll, groupsK, k);
					if (candidateMatches.size() > satisfyingTupleCount) {
						satisfyingTuple = groupAll;
						satisfyingTupleCount = candidateMatches.size();
						matchingTuples = candidateMatches;
						bounds = getBounds(groupAll, groupsKfull, k);
					} else if (candidateMatches.size() == satisfyingTupleCount) {
						Tuple newBounds = getBounds(groupAll, groupsKfull, k);
						if (newBounds.getValue(0).getInt() - newBounds.getValue(1).getInt() < bounds.getValue(0)
								.getInt() - bounds.getValue(1).getInt()) {
							satisfyingTuple = groupAll;
							bounds = newBounds;
							matchingTuples = candidateMatches;
						}
					}
				}
			}

			// groupK was already taken out by remove(0), so each pass shrinks groupsK by at least
			// one and the loop ends.
			groupsAll.remove(satisfyingTuple);
			satisfyingTuple.addValue(bounds.getValue(0));
			satisfyingTuple.addValue(bounds.getValue(1));
			result.add(satisfyingTuple);
			groupsK.removeAll(matchingTuples);
		}

		// The source metadata gets LOW and HIGH columns to match the two bounds appended to each
		// picked row.
		TupleIteratorMetaData resultMetaData = groupAllIterator.getMetaData();
		resultMetaData.addColumn(new ColumnMetaData("LOW", Types.DOUBLE, true));
		resultMetaData.addColumn(new ColumnMetaData("HIGH", Types.DOUBLE, true));
		TupleIterator resultIterator = new CollectionIterator(result, resultMetaData);
		OutputStreamWriter.printAll(resultIterator);
		DB2AppWriter w = new DB2AppWriter(dbName,
				SqlGenerator.generateInsertStatement("test12", result.get(0).size()));
		w.writeAll(new CollectionIterator(result));
		w.close();
		groupAllIterator.close();
	}

	/**
	 * Builds, for every row and every k-attribute combination, a key tuple with the unused
	 * attributes set to null, and aggregates per key the number of rows and the sum of the last
	 * column. Example: with k = 2, rows (a,b,c,5) and (a,b,d,3) both give key (a,b,null), which
	 * ends with count 2 and sum 8.
	 */
	private static List<Tuple> applyCombi(List<Tuple> groupsAll, int k) {
		Map<Tuple, Tuple> groupMap = new HashMap<>();
		List<List<Boolean>> combinations = new Vector<>();
		combi(combinations, new Vector<Boolean>(), groupsAll.get(0).size() - 1, k);
		for (Tuple tuple : groupsAll) {
			for (List<Boolean> combination : combinations) {
				List<Value> group = new Vector<>();
				int attribute = 0;
				for (Boolean isGroupingAttribute : combination) {
					Value value = tuple.getValue(attribute).clone();
					if (!isGroupingAttribute) {
						value.setNull();
					}
					group.add(value);
					attribute++;
				}
				Tuple groupTuple = TupleFactory.getFixedSchemaTuple(group);
				Tuple counts = groupMap.get(groupTuple);
				if (counts == null) {
					counts = TupleFactory.getFixedSchemaTuple(new IntegerValue(Integer.valueOf(0)),
							new IntegerValue(Integer.valueOf(0)));
				}
				counts.setValue(0, new IntegerValue(Integer.valueOf(counts.getValue(0).getInt() + 1)));
				counts.setValue(1, new IntegerValue(Integer.valueOf(counts.getValue(1).getInt()
						+ tuple.getValue(tuple.size() - 1).getInt())));
				groupMap.put(groupTuple, counts);

			}
		}

		List<Tuple> result = new Vector<>(groupMap.keySet().size());
		for (Tuple tuple : groupMap.keySet()) {
			Tuple counts = groupMap.get(tuple);
			// The two aggregates are appended to the key only after all map lookups are done,
			// giving tuples of attributes, row count, sum.
			tuple.addValue(counts.getValue(0));
			tuple.addValue(counts.getValue(1));
			result.add(tuple);
		}
		return result;
	}

	/**
	 * Appends to result every Boolean list of length m with exactly k TRUE entries, where k counts
	 * the TRUEs still to place. FALSE is only tried while more positions remain than TRUEs are
	 * owed, so every branch completes. Example: m = 3, k = 2 yields [F,T,T], [T,F,T], [T,T,F] in
	 * that order.
	 */
	private static void combi(List<List<Boolean>> result, List<Boolean> prefix, int m, int k) {
		if (prefix.size() < m) {
			if (k < m - prefix.size()) {
				List<Boolean> temp = new Vector<>(prefix);
				temp.add(Boolean.FALSE); // Attribute not part of the grouping
				combi(result, temp, m, k);
			}
			if (k > 0) {
				List<Boolean> temp = new Vector<>(prefix);
				temp.add(Boolean.TRUE); // Attribute part of the grouping
				combi(result, temp, m, k - 1);
			}
		} else {
			result.add(prefix);
		}
	}

	/**
	 * Returns the groups agreeing with groupAll on exactly k of its leading values; the last value
	 * of groupAll, its summed column, is not compared.
	 */
	private static List<Tuple> getMatchingTuples(Tuple groupAll, List<Tuple> groupsK, int k) {
		List<Tuple> result = new Vector<>();
		for (Tuple groupK : groupsK) {
			int matches = 0;
			for (int i = 0; i < groupAll.size() - 1; i++) {
				if (groupK.getValue(i).equals(groupAll.getValue(i))) {
					matches++;
				}
			}
			if (matches == k) {
				result.add(groupK);
			}
		}
		return result;
	}

	/**
	 * Smallest and largest sum among the groups matching groupAll; if none match, the starting
	 * values 9999999 and -1 come back unchanged.
	 */
	private static Tuple getBounds(Tuple groupAll, List<Tuple> groupsK, int k) {
		int lowerBound = 9999999;
		int upperBound = -1;

		List<Tuple> matchingTuples = getMatchingTuples(groupAll, groupsK, k);
		for (Tuple t : matchingTuples) {
			int count = t.getValue(t.size() - 1).getInt();
			if (count < lowerBound) {
				lowerBound = count;
			}
			if (count > upperBound) {
				upperBound = count;
			}
		}
		Tuple result = TupleFactory.getFixedSchemaTuple(new IntegerValue(Integer.valueOf(lowerBound)),
				new IntegerValue(Integer.valueOf(upperBound)));
		return result;
	}
}
