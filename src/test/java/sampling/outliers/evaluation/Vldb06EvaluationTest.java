package sampling.outliers.evaluation;

import static org.junit.Assert.assertEquals;

import data.iterator.input.DB2Iterator;
import data.type.DoubleValue;
import data.type.IntegerValue;
import data.type.Tuple;
import data.type.TupleFactory;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import evaluation.FreshDatabases;
import evaluation.MainOutput;

import org.junit.Rule;
import org.junit.Test;

/**
 * Vldb06Evaluation's table writing (test 0) on the stand-in outlier database, and the rows of
 * test 2's outlier report, through the program's own private methods with small inputs.
 */
public class Vldb06EvaluationTest {

	@Rule
	public FreshDatabases databases = new FreshDatabases();

	/** Rows (row number, value), as the program's convert makes them. */
	private static List<Tuple> rows(double... values) {
		List<Tuple> result = new ArrayList<Tuple>();
		for (int i = 0; i < values.length; i++)
			result.add(TupleFactory.getFixedSchemaTuple(new IntegerValue(i), new DoubleValue(values[i])));
		return result;
	}

	private static String call(String name, Object... args) throws Throwable {
		for (Method m : Vldb06Evaluation.class.getDeclaredMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return MainOutput.printedBy(() -> m.invoke(new Vldb06Evaluation(), args));
			}
		throw new NoSuchMethodException(name);
	}

	private static List<Double> readTable(String table) throws Exception {
		// loadData's query, on the connection the program uses
		DB2Iterator db = new DB2Iterator("203.0.113.3", 50000, "outlier", "db2inst1", "<password>",
				"select value from " + table + " order by id");
		List<Double> result = new ArrayList<Double>();
		while (db.hasNext())
			result.add(db.next().getValue(0).getDouble());
		db.close();
		return result;
	}

	@Test
	public void test0ReplacesTheTableWithTheGeneratedValues() throws Throwable {
		call("materialize", rows(0.5, -1.5, 2.5), "b", 2);
		assertEquals(List.of(0.5, -1.5, 2.5), readTable("b"));
		// A second run drops the table and writes it again.
		call("materialize", rows(7.0, 8.0), "b", 2);
		assertEquals(List.of(7.0, 8.0), readTable("b"));
	}

	@Test
	public void test2ReportsRowKAfterKOutliers() throws Throwable {
		double[] values = new double[20];
		for (int i = 0; i < 19; i++)
			values[i] = i + 1;
		values[19] = 1000;
		String[] lines = call("printVariances", rows(values), "X", 5).split("\n");
		List<String[]> report = new ArrayList<String[]>();
		for (String line : lines)
			if (!line.startsWith("#"))
				report.add(line.split("\t"));
		assertEquals(5, report.size());
		// Synopsis of 5 of 1, ..., 19, 1000: variance 46583.25 / 5 * (1 - 5 / 20).
		assertEquals("0", report.get(0)[1]);
		assertEquals(6987.4875, Double.parseDouble(report.get(0)[2]), 1e-6);
		// The first outlier is 1000; 4 of 1, ..., 19 are sampled: variance 30 / 4 * (1 - 4 / 19).
		assertEquals("1", report.get(1)[1]);
		assertEquals(30.0 / 4 * 15 / 19, Double.parseDouble(report.get(1)[2]), 1e-6);
		assertEquals(30.0 / 4 * 15 / 19, Double.parseDouble(report.get(1)[3]), 1e-6);
	}

	/**
	 * The rows that a program's private merge (aggregateSUM or aggregateAVG) makes of a sample
	 * scaled by 10 and of outliers, both rows (group, value), as "group:value" words.
	 */
	static String groupRows(Object program, String merge, double[] sample, double[] outliers) throws Exception {
		Method m = program.getClass().getDeclaredMethod(merge, List.class, List.class, int.class, int[].class,
				double.class);
		m.setAccessible(true);
		String result = "";
		for (Object t : (List<?>) m.invoke(program, groups(sample), groups(outliers), 0, new int[] {1}, 10.0))
			result += ((Tuple) t).getValue(0).getDouble() + ":" + ((Tuple) t).getValue(1).getDouble() + " ";
		return result.trim();
	}

	private static String averages(double[] sample, double[] outliers) throws Exception {
		return groupRows(new Vldb06Evaluation(), "aggregateAVG", sample, outliers);
	}

	private static List<Tuple> groups(double... pairs) {
		List<Tuple> result = new ArrayList<Tuple>();
		for (int i = 0; i < pairs.length; i += 2)
			result.add(TupleFactory.getFixedSchemaTuple(new DoubleValue(pairs[i]), new DoubleValue(pairs[i + 1])));
		return result;
	}

	@Test
	public void groupAveragesMergeSampleAndOutliers() throws Exception {
		// group 3: (100 + 2 * 10) / (1 + 10)
		assertEquals("3.0:" + 120.0 / 11, averages(new double[] {3, 2}, new double[] {3, 100}));
		assertEquals("3.0:" + 120.0 / 11 + " 5.0:1.0", averages(new double[] {3, 2, 5, 1}, new double[] {3, 100}));
		assertEquals("1.0:1.0 3.0:" + 120.0 / 11, averages(new double[] {1, 1, 3, 2}, new double[] {3, 100}));
	}
}
