/*
 * Runs eight numbered experiments on outlier indexing for sample-based estimates. runTest picks
 * one, and each prints tab-separated rows to standard output, with header and progress lines that
 * start with '#'. Test 0 generates three synthetic one-column datasets and stores them in database
 * tables. Later tests read them back in one of two ways: loadData rescales each to variance
 * 1,000,000 and caches it as a file of raw doubles, and loadOrderedData caches a copy ordered by
 * distance from the mean. Most tests turn the lists into row-numbered tuples, build outlier
 * candidates, pass them with a minimization goal to GreedyOutlierIndex, and print initial and
 * optimized estimate variances. Tests 3 and 7 read DWH columns over JDBC instead.
 */
package sampling.outliers.evaluation;

import cern.jet.random.Normal;
import cern.jet.random.StudentT;

import data.functions.ColumnValueFunction;
import data.functions.NumericFunction;
import data.iterator.EncapsulatedIterator;
import data.iterator.TupleIterator;
import data.iterator.input.DB2Iterator;
import data.iterator.input.OracleJdbcIterator;
import data.type.DoubleValue;
import data.type.IntegerValue;
import data.type.Tuple;
import data.type.TupleComparator;
import data.type.TupleFactory;
import data.type.Value;
import data.writer.DB2JccWriter;

import distributions.kernel.GaussianKernelFunction;
import distributions.kernel.RasterKernelDensityEstimator;

import evaluation.Timer;
import evaluation.tui.EvaluationTUI;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import math.Totals;
import math.random.MyRandom;

import sampling.Sample;
import sampling.outliers.GreedyOutlierIndex;
import sampling.outliers.candidates.FunctionWiseOutlierCandidates1;
import sampling.outliers.candidates.HeuristicOutlierCandidates;
import sampling.outliers.candidates.OutlierCandidates;
import sampling.outliers.candidates.ProdVarHeuristicFunction;
import sampling.outliers.candidates.SumVarHeuristicFunction;
import sampling.outliers.measures.MaxOfVariances;
import sampling.outliers.measures.MinimizationGoal;
import sampling.outliers.measures.ProdOfVariances;
import sampling.outliers.measures.SumOfVariances;
import sampling.reservoir.RandomPairingSample;
import sampling.reservoir.Reservoir;
import sampling.sequential.SequentialSample;

/**
 * Test driver built on EvaluationTUI. The constructor passes 8 to the superclass, and runTest
 * handles test numbers 0 to 7.
 */
public class Vldb06Evaluation extends EvaluationTUI {
	
	/**
	 * Connection settings for the database that holds the generated single-column tables. Both
	 * loadData(String) and materialize use them.
	 */
	private static final String SERVER = "203.0.113.3";
	private static final int PORT = 50000;
	private static final String DBNAME = "outlier";
	private static final String USER = "db2inst1";
	private static final String PASSWORD = "<password>";
	
	/**
	 * Table names of the three generated datasets. Each name also gives the local cache file
	 * ./<name>.dat, and with the suffix _ORDERED it gives the ordered cache file.
	 */
	private static final String UNSKEWED_TABLE = "u";
	private static final String RIGHT_SKEWED_TABLE = "r";
	private static final String BOTH_SKEWED_TABLE = "b";
	
	/**
	 * Column separator for every printed result row.
	 */
	private static final String DEL = "\t";
	
	private static final boolean VERBATIM = true; 
	
	/**
	 * Normalized single-column datasets filled by loadData(). They stay null until it runs, so any
	 * test that reads them must call it first.
	 */
	private List<Double> unskewed;
	private List<Double> rightSkewed;
	private List<Double> bothSkewed;
	/**
	 * Random source shared by the generators, by shuffle and by Collections.shuffle. Passing it to
	 * Collections.shuffle requires it to be a java.util.Random.
	 */
	private MyRandom random;
	
	public Vldb06Evaluation() {
		super(8);
		this.random = new MyRandom();
	}
	
	@Override
	public void runTest(int testNo) {
		// Only case 2 loads the normalized datasets here, because test 4 loads them itself and
		// tests 5 and 6 use the ordered caches instead. An unknown number runs nothing but still
		// prints the finished marker.
		switch (testNo) {
			case 0:
				generateDistributions();
				break;
			case 1: 
				computeDensity(); 
				break;
			case 2:
				loadData();
				computeSingleColumnOutliers();
				break;
			case 3:
				computeDWHOutliers();
				break;
			case 4:
				computeImpactOfVariance();
				break;
			case 5:
				computeImpactOfCorrelation();
				break;
			case 6:
				computeImpactOfSynopsisSize();
				break;
			case 7:
				computeImpactOfGroupByDWH();
				break;
		}
		System.out.println("# finished");
	}
	
	/**
	 * Fills the three dataset fields in the order unskewed, right-skewed, both-skewed. The static
	 * loader prints the source (disk or db) between the two halves of each progress line, which is
	 * why print and println are split.
	 */
	private void loadData() {
		Timer timer = new Timer();
		System.out.println("# Loading datasets...");
		
		System.out.print("# UNSKEWED (from ");
		timer.start();
		this.unskewed = loadData(Vldb06Evaluation.UNSKEWED_TABLE);
		timer.stop();
		System.out.println(this.unskewed.size() + " tuples, " + timer.toString());
		
		System.out.print("# RIGHT_SKEWED (from ");
		timer.start();
		this.rightSkewed = loadData(Vldb06Evaluation.RIGHT_SKEWED_TABLE);
		timer.stop();
		System.out.println(this.rightSkewed.size() + " tuples, " + timer.toString());
		
		System.out.print("# BOTH_SKEWED (from ");
		timer.start();
		this.bothSkewed = loadData(Vldb06Evaluation.BOTH_SKEWED_TABLE);
		timer.stop();
		System.out.println(this.bothSkewed.size() + " tuples, " + timer.toString());
		
		System.out.println("#");
	}
	
	/**
	 * Returns the values of one generated table, normalized to variance 1,000,000. If
	 * ./<table>.dat exists it is read. Otherwise the table is read through DB2Iterator,
	 * normalized, and written to that file so that later calls skip the database. Both branches
	 * use the same format of raw 8-byte doubles. A read error prints a stack trace and returns the
	 * values read so far. Database errors are rethrown unchecked.
	 */
	private static List<Double> loadData(String tableName) {
		List<Double> result = null;
		File f = new File("./" + tableName + ".dat");
		if (f.exists()) {
		// read from local disk if datasets have already been generated
			System.out.print("# disk): ");
			// Each value takes exactly eight bytes, the size DataOutputStream.writeDouble writes.
			// An 8,000,000-byte file therefore holds 1,000,000 values, and the integer division
			// ignores any trailing partial value.
			int bytes = 8;
			int noValues = (int) (f.length() / bytes);
			result = new ArrayList<Double>(noValues);
			try {
				FileInputStream fout = new FileInputStream(f);
				DataInputStream dout = new DataInputStream(fout);
				for (int i=0; i<noValues; i++) {
					result.add(dout.readDouble());
				}
				dout.close();
				fout.close();
			}
			catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		else {
		// if not found, read from DB and save on local disk to avoid further DB access	
			System.out.print("# db): ");
			// The count query only sizes the list. Ordering by id returns the values in the row
			// order that materialize wrote, with ids starting at 0.
			String queryCount = "select count(*) from " + tableName;
			String query = "select value from " + tableName + " order by id";
			try {
				DB2Iterator db = new DB2Iterator(SERVER, PORT, DBNAME, USER, PASSWORD, queryCount);
				int size = db.next().getValue(0).getInt();
				db.close();
				result = new ArrayList<Double>(size);
				db = new DB2Iterator(SERVER, PORT, DBNAME, USER, PASSWORD, query);
				while (db.hasNext()) {
					result.add(db.next().getValue(0).getDouble());
				}
				db.close();
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
			// Normalization happens before caching, so the file holds values that are already
			// scaled and the disk branch must not scale them again.
			result = normalizeData(result);
			try {
				FileOutputStream fout = new FileOutputStream(f);
				DataOutputStream dout = new DataOutputStream(fout);
				for (Double d : result) {
					dout.writeDouble(d);
				}
				dout.close();
				fout.close();
			}
			catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Multiplying values by c multiplies their variance by c², so c = sqrt(1,000,000 / variance)
	 * brings the variance to 1,000,000. For example, a variance of 20,000 gives c = sqrt(50) ≈
	 * 7.07, and the new variance is 20,000 · 50 = 1,000,000. A variance of zero makes the factor
	 * infinite.
	 */
	private static List<Double> normalizeData(List<Double> data) {
		List<Tuple> tuples = convert(data);
		Totals total = new Totals(2, 1);
		total.addAll(tuples);
		return scale(data, Math.sqrt(1000000/total.getVariance()));
	}
	
	/**
	 * Builds a new list and leaves the input unchanged, so printScalingEffect can rescale the same
	 * loaded field again for every step.
	 */
	private static List<Double> scale (List<Double> data, double scalingFactor) {
		List<Double> result = new ArrayList<Double>(data.size());
		for (Double d : data) {
		 result.add(d * scalingFactor);
		}
		return result;
	}
	
	/**
	 * Converts a list of doubles into a list of tuples. 
	 * Each tuple has two columns. The first is the row number, the second does correspond to the
	 * double value.
	 */
	private static List<Tuple> convert(List<Double> data) {
		List<Tuple> result = new ArrayList<Tuple>(data.size());
		for (int i=0; i<data.size(); i++) {
			double value = data.get(i);
			// Row number i becomes column 0, so value functions read the data starting at index 1,
			// as ColumnValueFunction(1) does throughout.
			Tuple t = TupleFactory.getFixedSchemaTuple(new IntegerValue(i), new DoubleValue(value));
			result.add(t);
		}
		return result;
	}
	
	/**
	 * Converts two lists of doubles into a list of tuples. 
	 * Each tuple has three columns. The first is the row number, the following columns correspond to the
	 * double values.
	 */
	private static List<Tuple> convert (List<Double> data1, List<Double> data2) {
		// Both lists are read at the same index, so data2 must be at least as long as data1. The
		// row count follows data1.
		List<Tuple> result = new ArrayList<Tuple>(data1.size());
		
		for (int i=0; i<data1.size(); i++) {
			double v1 = data1.get(i);
			double v2 = data2.get(i);
			Tuple t = TupleFactory.getFixedSchemaTuple(new IntegerValue(i), new DoubleValue(v1), new DoubleValue(v2));
			result.add(t);
		}
		return result;
	}
	
	/**
	 * Converts three lists of doubles into a list of tuples. 
	 * Each tuple has four columns. The first is the row number, the following columns correspond to the
	 * double values.
	 */
	private static List<Tuple> convert (List<Double> data1, List<Double> data2, List<Double> data3) {
		List<Tuple> result = new ArrayList<Tuple>(data1.size());
		List<Value> values = new ArrayList<Value>(4);
		
		for (int i=0; i<data1.size(); i++) {
			values.clear();
			values.add(new IntegerValue(i));
			values.add(new DoubleValue(data1.get(i)));
			values.add(new DoubleValue(data2.get(i)));
			values.add(new DoubleValue(data3.get(i)));
			Tuple t = TupleFactory.getFixedSchemaTuple(values);
			result.add(t);
		}
		return result;
	}
	
	
	/**
	 * Generalizes the convert overloads to any number of columns. Row i holds i, followed by the
	 * i-th value of each list in list order, and the first list sets the row count. An empty outer
	 * list fails on data.get(0).
	 */
	private static List<Tuple> convertAll(List<List<Double>> data) {
		List<Tuple> result = new ArrayList<Tuple>(data.get(0).size());
		List<Value> values = new ArrayList<Value>(data.size());
		for (int i=0; i<data.get(0).size(); i++) {
			values.clear();
			values.add(new IntegerValue(i));
			for (List<Double> list : data) {
				values.add(new DoubleValue(list.get(i)));
			}
			Tuple t = TupleFactory.getFixedSchemaTuple(values);
			result.add(t);
		}     
		return result;
	}
	
	
	/**
	 * Randomly permutes the values at a uniformly chosen fraction of the list positions.
	 * @param data the list to be shuffled.
	 * @param fraction the fraction of positions that is affected; 0 leaves the data unchanged,
	 * 1 shuffles all values.
	 */
	public List<Double> shuffle(List<Double> data, double fraction) {
		// Fractions outside [0, 1] are rejected before any work is done.
		if (fraction < 0 || fraction > 1) throw new IllegalArgumentException();
		int size = data.size();
		List<Double> result = new ArrayList<Double>(size);
		result.addAll(data);
		
		// The cast truncates. With 10 values and fraction 0.45, 4 positions are shuffled. With
		// fraction 0 none are, and a plain copy is returned.
		int noRandom = (int) (fraction * size);
		
		int currentIndex = 0;
		List<Integer> indexes = new ArrayList<Integer>(noRandom);
		List<Double> shuffledData = new ArrayList<Double>(noRandom);
		// Picks noRandom distinct positions in increasing order in one pass. Each step skips
		// forward by a count drawn from SequentialSample.skipD, given the positions still left and
		// the number still needed, takes that position, and moves one past it.
		while(indexes.size() < noRandom) {
			currentIndex = currentIndex + SequentialSample.skipD(this.random, size - currentIndex, noRandom-indexes.size());
			indexes.add(currentIndex);
			shuffledData.add(data.get(currentIndex));
			currentIndex++;
		}
		   
		// Only the picked values are permuted and written back to the picked positions. Every
		// other position keeps its value, and the multiset of values stays the same.
		Collections.shuffle(shuffledData, this.random);
		
		for (int i=0; i<noRandom; i++) {
			result.set(indexes.get(i), shuffledData.get(i));
		}

		return result;
	}
	
	/**
	 * Creates one Totals per function and fills all of them in a single pass over the tuples. The
	 * order of the returned list follows the order of the functions.
	 */
	private List<Totals> getTotals(List<Tuple> tuples, List<NumericFunction> functions) {
		List<Totals> totals = new Vector<Totals>(functions.size());
    	for (NumericFunction f : functions) {
    		totals.add(new Totals(2, f));
    	}
    	for (Tuple t : tuples) {
    		for (Totals total : totals) {
    			total.add(t);
    		}
    	}
    	return totals;
	}
	
	
	/**
	 * Collects per-function outlier candidates over all tuples with
	 * FunctionWiseOutlierCandidates1, sized with targetSize-1, and prints how long it took. The
	 * dataset name only appears in the progress line.
	 */
	private OutlierCandidates computeFunctionWiseCandidates(List<Tuple> tuples, List<NumericFunction> functions, String datasetName, int targetSize) {
		Timer timer = new Timer();
    	System.out.print("# Computing functionwise candidates for dataset \"" + datasetName + "\"... ");
    	timer.start();
    	OutlierCandidates candidates = new FunctionWiseOutlierCandidates1(functions, targetSize-1);
    	candidates.addAll(tuples);
    	timer.stop();
    	System.out.println(timer);
    	return candidates;		
	}
	
	/**
	 * The totals go to the heuristic function. Each caller passes the result of
	 * GreedyOutlierIndex.cloneTotals on its shared totals, so one getTotals pass serves several
	 * goals.
	 */
	private OutlierCandidates computeSumVarHeuristicCandidates(List<Tuple> tuples, List<NumericFunction> functions, String datasetName, int targetSize, boolean returnAll, List<Totals> totals) {
		Timer timer = new Timer();
    	System.out.print("# Computing sumVar-heuristic candidates for dataset \"" + datasetName + "\" (returnAll=" + returnAll + ")... ");
    	timer.start();
    	// The anonymous subclass negates every score of the base heuristic, which reverses the
    	// order in which HeuristicOutlierCandidates ranks the tuples.
    	SumVarHeuristicFunction heuristicFunction = new SumVarHeuristicFunction(totals) {
			@Override
			public Double compute(Tuple t) {return -super.compute(t);}        		
    	};
    	OutlierCandidates candidates = new HeuristicOutlierCandidates(functions, heuristicFunction, targetSize-1, returnAll);
    	candidates.addAll(tuples);
    	timer.stop();
    	System.out.println(timer);
    	return candidates;
	}
	
	private OutlierCandidates computeProdVarHeuristicCandidates(List<Tuple> tuples, List<NumericFunction> functions, String datasetName, int targetSize, boolean returnAll, List<Totals> totals) {
		Timer timer = new Timer();
    	System.out.print("# Computing prodVar-heuristic candidates for dataset \"" + datasetName + "\" (returnAll=" + returnAll + ")... ");
    	timer.start();
    	// The product heuristic gets the same negation as the sum-of-variances variant above.
    	ProdVarHeuristicFunction heuristicFunction = new ProdVarHeuristicFunction(totals) {
			@Override
			public Double compute(Tuple t) {return -super.compute(t);}  
    	};
    	OutlierCandidates candidates = new HeuristicOutlierCandidates(functions, heuristicFunction, targetSize-1, returnAll);
    	candidates.addAll(tuples);  
    	timer.stop();
    	System.out.println(timer);			
    	return candidates;
	}
	
	/**
	 * Times only the GreedyOutlierIndex constructor call, made with the given candidates, goal and
	 * target size.
	 */
	private GreedyOutlierIndex createGreedyOutlierIndex(OutlierCandidates candidates, int targetSize, String datasetName, MinimizationGoal goal) {
		Timer timer = new Timer();
		System.out.print("# Computing outliers for dataset \"" + datasetName + "\"... ");
		timer.start();
		GreedyOutlierIndex oi = new GreedyOutlierIndex(candidates, goal, targetSize);
		timer.stop();
		System.out.println(timer);
		return oi;
	}
	
	/**
	 * Prints the variance of column 1 of the row-numbered tuples, which holds the raw values.
	 */
	private void printVariance(List<Double> dataset) {
		Totals t = new Totals(2, new ColumnValueFunction(1));
		t.addAll(convert(dataset));
		System.out.println(t.getVariance());
	}
	
	
	/**
	 * Writes the three synthetic datasets of 1,000,000 values each to their tables. The two skewed
	 * sets are drawn from a Student t distribution with one degree of freedom. Its heavy tails
	 * make the sample variance vary widely from draw to draw, so each set is redrawn until its
	 * variance lies strictly between 15,000 and 25,000. Each '+' printed marks one attempt.
	 */
	private void generateDistributions() {
		final int SIZE = 1000000;
		System.out.println("# Test 0: Vldb06Evaluation.generateDistributions()");
		System.out.println("# Generates values of various distributions and stores them in a database.");
		System.out.println("# ");
		System.out.println("# dataset size = " + SIZE);
		
		Normal normal = new Normal(0, 1, this.random.getMersenneTwister());
		StudentT studentT = new StudentT(1, this.random.getMersenneTwister());
		
		System.out.print("# Generating both-skewed distribution");
		List<Double> population = new ArrayList<Double>(SIZE);
		do {
			List<Tuple> tuples;
			
			population.clear();
			System.out.print("+");
			for (int i=0; i<SIZE; i++) {
				double value;
				value = studentT.nextDouble();
				// Dividing by 5 shrinks the variance by a factor of 25.
				population.add(value/5);
			}
			tuples = convert(population);

			Totals t = new Totals(2, new ColumnValueFunction(1));
			t.addAll(tuples);
			if (t.getVariance() > 15000 && t.getVariance() < 25000) {
				materialize(tuples, BOTH_SKEWED_TABLE, 2);
				break;
			}
		} while (true);
		System.out.println();
		
		System.out.print("# Generating right-skewed distribution");
		do {
			List<Tuple> tuples;
			population.clear();
			System.out.print("+");
			for (int i=0; i<SIZE; i++) {
				double value = studentT.nextDouble();
				// Rejection keeps only non-negative draws, which gives the positive half of the
				// symmetric distribution.
				do {value = studentT.nextDouble();} while (value < 0);
				// Dividing by 4 shrinks the variance by a factor of 16.
				population.add(value/4);
			}
			tuples = convert(population);
			
			Totals t = new Totals(2, new ColumnValueFunction(1));
			t.addAll(tuples);
			if (t.getVariance() > 15000 && t.getVariance() < 25000) {
				materialize(tuples, RIGHT_SKEWED_TABLE, 2);
				break;
			}
		} while (true);
		System.out.println();
		
		System.out.print("# Generating unskewed distribution");
		population.clear();
		for (int i=0; i<SIZE; i++) {
			double value;
			// Rejection keeps only standard normal draws inside [-0.5, 0.5]. The unskewed set gets
			// no variance check and no retry loop.
			do {value = normal.nextDouble();} while (value > 0.5 || value < -0.5);
			population.add(value * 2); // stretch values to the range [-1, 1]
		}
		// the resulting density is:
		// f(x) = 1/(2*const.) * pdf(x/2) for -1 <= x <= 1, and 0 otherwise; const. = C.D.F(0.5) - C.D.F(-0.5)
		normalize(population); // normalize the population to about the range [-1, 1]
		
		List<Tuple> tuples = convert(population);
		// All three tables get two columns: the row number as ID, and the value.
		materialize(tuples, UNSKEWED_TABLE, 2);
		
		System.out.println();
	}
	
	/**
	 * Sorts the population and scales it such that the larger absolute value of the third smallest
	 * and the third largest value becomes 1.
	 */
	private void normalize(List<Double> population) {
		// Sorts in place, so the caller's list, and the row order written afterwards, becomes
		// ascending. Using the third smallest and third largest values keeps the two most extreme
		// values on each side from setting the scale, so they may end up slightly outside [-1, 1].
		// For example, a third smallest of -0.98 and a third largest of 0.99 give a scale of 0.99.
		// The list needs at least three values.
		Collections.sort(population);
		double minValue = population.get(2);
		double maxValue = population.get(population.size()-3);
		double scale = Math.max(Math.abs(minValue), Math.abs(maxValue));
		
		for (int i=0; i<population.size(); i++) {
			double value = population.get(i)/scale;
			population.set(i, value);
		}
	}
	      
	/**
	 * Recreates a table and inserts every tuple through DB2JccWriter, using a prepared statement
	 * with noColumns placeholders. The created table always has the two columns ID and VALUE, so
	 * the placeholders match it only when noColumns is 2, which both callers pass. Failures print
	 * a stack trace and are not rethrown.
	 */
	private void materialize (List<Tuple> data, String tableName, int noColumns) {
		
		// create sql insert-statement
		String sql = "INSERT INTO " + tableName + " VALUES(";
		for (int i=0; i<noColumns; i++) {sql += "?,";}
		// For example, noColumns = 2 builds "INSERT INTO b VALUES(?,?,", and cutting the last
		// character and closing the parenthesis gives "INSERT INTO b VALUES(?,?)".
		sql = sql.substring(0, sql.length()-1); // delete last ","
		sql += ")";
		
		DB2JccWriter writer = null;
		Statement stmt = null;
		try {
			writer = new DB2JccWriter(SERVER, PORT, DBNAME, USER, PASSWORD, sql);
			Connection con = writer.getConnection();
			// The DROP that follows fails when the table does not exist yet, and its exception is
			// swallowed so that the CREATE still runs. Autocommit is then turned off so that rows
			// are committed in batches.
			stmt = con.createStatement();
			//delete existing table
			try {stmt.executeUpdate("DROP TABLE " + " " + tableName);} catch (SQLException e) {}
			//create new table
			stmt.executeUpdate("CREATE TABLE " + " " + tableName + " " + "(ID INT NOT NULL PRIMARY KEY, VALUE DOUBLE NOT NULL)");
			//write data and commit
			con.setAutoCommit(false);
			for (int i=0; i<data.size(); i++) {
				writer.write(data.get(i));
				// Commits every 1,000 rows, including right after row 0, and prints a progress dot
				// every 50,000 rows. The COMMIT after the loop covers the last partial batch.
				if (i%1000 == 0) {stmt.execute("COMMIT");}
				if (i%50000 == 0) {System.out.print(".");}
			}
			stmt.execute("COMMIT");
			stmt.close();
			writer.close();
			// Clearing writer marks success, so the finally block closes resources only when an
			// exception skipped the normal close.
			writer = null;
		}
		catch (ClassNotFoundException e) {e.printStackTrace();}
		catch (SQLException e) {e.printStackTrace();}
		catch (IOException e) {e.printStackTrace();}	
		finally {
			if (writer != null) {
				try {if (stmt != null) {stmt.close();}} catch (SQLException e) {e.printStackTrace();}
				try {writer.close();} catch (Exception e) {e.printStackTrace();}
			}
		}
	}
	
	
	/**
	 * Prints the analytic densities of the three generated distributions, in their scale before
	 * normalizeData. The grid runs from -1.5 to 1.5 in steps of 3/resolution, which is 0.03 here.
	 * Each density follows from a change of variable: if X has density p, then X/k has density
	 * k·p(kx).
	 */
	private void computeDensity() {
		final int resolution = 100;
		final double bandwidth = 0.4;
		
		System.out.println("# Test 1: Vldb06Evaluation.computeDensity()");
		System.out.println("# Prints the density of the different datasets used in the experiments.");
		System.out.println("# ");
		System.out.println("# resolution = " + resolution);
		System.out.println("# bandwidth  = " + bandwidth);
		System.out.println("#");
		System.out.println("# DATASET" + DEL + "VALUE" + DEL + "DENSITY");
		
		final double inc = 3.0 / resolution;
		
		Normal normal = new Normal(0, 1, this.random.getMersenneTwister());
		double z = normal.cdf(0.5) - normal.cdf(-0.5); // normalizing constant
		for (double x=-1.5; x<=1.5; x+=inc) {
			// Unskewed values are 2·Y, with Y a standard normal truncated to [-0.5, 0.5]. Their
			// density is p(x/2)/2 divided by the kept mass z, and zero outside [-1, 1].
			double v = Math.abs(x) <= 1 ? normal.pdf(x/2)/2/z : 0; 
			System.out.println("U" + DEL + x + DEL + v);
		}
		StudentT studentT = new StudentT(1, this.random.getMersenneTwister());
		for (double x=-1.5; x<=1.5; x+=inc) {
			// Right-skewed values are T/4, with T kept only when non-negative. The factor 4 comes
			// from the change of variable, and the factor 2 restores unit mass after the negative
			// half was dropped.
			double v = x >= 0 ? studentT.pdf(x*4)*4*2 : 0; // scale + normalize!
			System.out.println("R" + DEL + x + DEL + v);
		}
		for (double x=-1.5; x<=1.5; x+=inc) {
			// Both-skewed values are T/5 with no truncation, so only the factor 5 applies.
			double v = (studentT.pdf(x*5)*5);
			System.out.println("B" + DEL + x + DEL + v);
		}
	}
	
	/**
	 * Prints rows of dataset name, grid point and value on the grid from -1.5 to 1.5 in steps of
	 * 3/resolution, using the truncated-normal formula of the unskewed set.
	 */
	private void printDensity(String datasetName, List<Double> data, int resolution, double bandwidth) {		
		MyRandom random = new MyRandom();
		RasterKernelDensityEstimator kde = 
			new RasterKernelDensityEstimator(GaussianKernelFunction.getInstance(), new ColumnValueFunction(1));
		      
		final double inc = 3.0 / resolution;
		
		kde.addAll(convert(data));
		
		Normal normal = new Normal(0, 1, random.getMersenneTwister());
		double z = normal.cdf(0.5) - normal.cdf(-0.5); // normalization constant
		for (double x=-1.5; x<=1.5; x+=inc) {
			double v = Math.abs(x) <= 1 ? normal.pdf(x/2)/2/z : 0; 
			System.out.println(datasetName + DEL + x + DEL + v);
		}
	}
	
	
	/**
	 * Needs the dataset fields filled by loadData(). For each dataset it prints one row per number
	 * of outliers, set against the two candidate methods.
	 */
	private void computeSingleColumnOutliers() {
		final int targetSize = 100000;
		
		System.out.println("# Test 2: Vldb06Evaluation.computeSingleColumnOutliers");
		System.out.println("# Computes the optimal outliers of the different datasets (single column case).");
		System.out.println("# ");
		System.out.println("# targetSize = " + targetSize);
		System.out.println("#");
		System.out.println("# DATASET" + DEL + "NO_OUTLIERS" + DEL + "ESTVAR (greedy)" + DEL + "ESTVAR (heuristic)");

		printVariances(convert(this.bothSkewed), "B", targetSize);
		printVariances(convert(this.rightSkewed), "R", targetSize);
		printVariances(convert(this.unskewed), "U", targetSize);	
	}	
		
	/**
	 * Compares two candidate sets on one column: per-function candidates, and negated
	 * sum-of-variances heuristic candidates. Each set gets a sum-of-variances GreedyOutlierIndex,
	 * and the method prints the estimate variance reached with each number of outliers, followed
	 * by each index's optimal count and variance.
	 */
	private void printVariances(List<Tuple> tuples, String datasetName, int targetSize) {
		List<NumericFunction> functions = new Vector<NumericFunction>(); 
		functions.add(new ColumnValueFunction(1));
        OutlierCandidates origCandidates = computeFunctionWiseCandidates(tuples, functions, datasetName, targetSize);
		
        List<Totals> totals = getTotals(tuples, functions);
        OutlierCandidates heuristicCandidates = computeSumVarHeuristicCandidates(tuples, functions, datasetName, targetSize, false, GreedyOutlierIndex.cloneTotals(totals));
		
		MinimizationGoal goal = new SumOfVariances();
		GreedyOutlierIndex origOI = createGreedyOutlierIndex(origCandidates, targetSize, datasetName, goal);
		GreedyOutlierIndex heuristicOI = createGreedyOutlierIndex(heuristicCandidates, targetSize, datasetName, goal);
		
    	System.out.println(datasetName + DEL + "0" + DEL + origOI.getInitialEstVariance(0) + DEL + heuristicOI.getInitialEstVariance(0));
    	// Row 0 is the estimate without outliers and row i+1 the one after i+1 outliers, giving
    	// targetSize rows per dataset.
    	for (int i=0; i<targetSize - 1; i++) {
    		System.out.println(datasetName + DEL + (i+1) + DEL + origOI.getEstVariance(0, i+1) + DEL + heuristicOI.getEstVariance(0, i+1));
		}
    	// The first value on each of these summary lines belongs to the function-wise candidates,
    	// the second to the heuristic candidates.
    	System.out.println("# optimum number of outliers = Chaudhuri: " + origOI.getNoOptOutliers() + ", heuristic: " + heuristicOI.getNoOptOutliers());
    	System.out.println("# initial estimate variance  = " + origOI.getInitialEstVariance(0));
    	System.out.println("# optimum estimate variance  = Chaudhuri; " + origOI.getOptEstVariance(0) + ", heuristic: " + heuristicOI.getOptEstVariance(0));
	}

	
	/**
	 * Runs the multi-column comparison on four DWH columns. First it builds one index per goal
	 * (sum, max and product of variances) over all columns. Then, for each column, it builds a
	 * single-column index and prints a row that sets that index's optimum against each
	 * multi-column index. The trailing cells apply the single-column outliers to every column.
	 */
	private void computeDWHOutliers() {
		final String table = "DWH_DATA.FACT_PD_OUT_ITM_293";
		final String database = "DWH";
		int dbSize = 0;
		// With dbSize 0, every row whose four columns are all non-null is loaded. A positive value
		// would cap the row count.
		final int targetSize = 440448;
		final boolean returnAll = false;
		
		final String[] multiColumns = 
		{"PD_PRICE_UNITS_EUR", "PD_STOCK_OLD_UNITS", "PD_PURCHASE_UNITS", "PD_SALES_UNITS"};
		
		Timer timer = new Timer();
		System.out.println("# Test 3: Vldb06Evaluation.computeDWHOutliers");
		System.out.println("# Computes the outliers of the DWH data");
		System.out.println("# ");
		System.out.println("# targetSize = " + targetSize);
		System.out.println("# returnAll  = " + returnAll);
		System.out.print("# columns: ");
		for (int i=0; i<multiColumns.length - 1; i++) {
			System.out.print(multiColumns[i] + ", ");
		}
		System.out.println(multiColumns[multiColumns.length-1]);
        System.out.println("#");

        List<NumericFunction> multiFunctions = new Vector<NumericFunction>(multiColumns.length); 
		for (int i=0; i<multiColumns.length; i++) {
			// Column 0 of each loaded tuple is the row number, so the i-th named column is read at
			// index i+1.
			multiFunctions.add(new ColumnValueFunction(i+1));
		}
		       
		System.out.print("# loading dwh data for all columns ...");
		timer.start();
		List<Tuple> tuples = loadMultiColumnDWHData(multiColumns, table, database, dbSize);
		timer.stop();
		System.out.println(timer);
		List<Totals> totals = getTotals(tuples, multiFunctions);
		
		      
		OutlierCandidates candidates;
		MinimizationGoal goal;
		// SUM-of-VARIANCE //
		goal = new SumOfVariances();
		candidates = computeSumVarHeuristicCandidates(tuples, multiFunctions, database, targetSize, returnAll, GreedyOutlierIndex.cloneTotals(totals));
		GreedyOutlierIndex sumVarIdx = createGreedyOutlierIndex(candidates, targetSize, database, goal);
		
		// MAX-of-VARIANCE //
		goal = new MaxOfVariances();
		// The max-of-variances index reuses the sum-of-variances heuristic for its candidates.
		// Only the product goal has a heuristic of its own.
		candidates = computeSumVarHeuristicCandidates(tuples, multiFunctions, database, targetSize, returnAll, GreedyOutlierIndex.cloneTotals(totals));
		GreedyOutlierIndex maxVarIdx = createGreedyOutlierIndex(candidates, targetSize, database, goal);
		
		//  PROD-of-VARIANCE //
		goal = new ProdOfVariances();
		candidates = computeProdVarHeuristicCandidates(tuples, multiFunctions, database, targetSize, returnAll, GreedyOutlierIndex.cloneTotals(totals));
		GreedyOutlierIndex prodVarIdx = createGreedyOutlierIndex(candidates, targetSize, database, goal);
        
        // single column
		goal = new SumOfVariances();
		System.out.println("# COLUMN\tSC_INIT_VAR\tSC_OPT_VAR\tSC_NO_OUT\tSUM_VAR\tSUM_NO_OUT\tMAX_VAR\tMAX_NO_OUT\tREL_VAR\tREL_NO_OUT\tCOL1_INIT_VAR\t" +
				"COL1_OPT_VAR\t...\tCOLn_INIT_VAR\tCOLn_OPT_VAR");
        for (int i=0; i<multiColumns.length; i++) {
        	List<NumericFunction> functions = new Vector<NumericFunction>(1); 
        	functions.add(new ColumnValueFunction(i+1));     		
        	candidates = computeFunctionWiseCandidates(tuples, functions, database, targetSize);
        	GreedyOutlierIndex idx = createGreedyOutlierIndex(candidates, targetSize, database, goal);
        	System.out.print(multiColumns[i] + "\t" + idx.getInitialEstVariance(0) + "\t" + idx.getOptEstVariance(0) + "\t" + idx.getNoOptOutliers() + 
        			"\t" + sumVarIdx.getOptEstVariance(i) + "\t" + sumVarIdx.getNoOptOutliers() +
        			"\t" + maxVarIdx.getOptEstVariance(i) + "\t" + maxVarIdx.getNoOptOutliers() + 
        			"\t" + prodVarIdx.getOptEstVariance(i) + "\t" + prodVarIdx.getNoOptOutliers());
        	// For column j, computes the estimate variance before and after removing the
        	// single-column outliers of column i, as var/n · (1 − n/N). For example, var 4, n 100
        	// and N 1,000 give 4/100 · 0.9 = 0.036. After the removals, n shrinks by the number of
        	// outliers, and var and N are read from the reduced totals.
        	for (int j=0; j<multiColumns.length; j++) {
        		Totals total = new Totals(2, j+1);
        		total.addAll(tuples);
        		double initEstVar = total.getVariance() / targetSize * (1 - ((double) targetSize / total.getCount()));
        		for (Tuple t :  idx.getOutliers()) {
        			total.remove(t);
        		}
        		int optSampleSize = targetSize - idx.getNoOptOutliers();
        		double optEstVar = total.getVariance() / optSampleSize * (1 - ((double) optSampleSize / total.getCount()));
        		System.out.print(DEL + initEstVar + DEL + optEstVar);
        	}
        	System.out.println();
		}
	}       	
		    	      	       
	// Loading Data from Oracle-Database into list.
	private List<Tuple> loadMultiColumnDWHData(String[] cols, String table, String database, int dbSize) {
		final String server = "203.0.113.36";  //SERVER from Tool (oracle)
		final int port = 1521; //PORT from Tool (oracle)
		final String user = "AOS";
		final String password = "<password>";
		
		List<Tuple> result = null;
		String queryCount = null;
		if (dbSize == 0) {
			// computing count for initial List-size
			StringBuffer count = new StringBuffer();
			count.append("SELECT COUNT(*) FROM " + table + " where ");
			count.append(cols[0] + " is not null");
			for (int i=1; i<cols.length; i++) {
				count.append(" AND " + cols[i] + " is not null");
			}
			queryCount = count.toString();
		}
			
		StringBuffer q = new StringBuffer();
		q.append("SELECT rownum, ");
		for (int i=0; i<cols.length-1; i++) {
			q.append("CAST(" + cols[i] + " as FLOAT), ");
		}
		q.append("CAST(" + cols[cols.length-1] + " as FLOAT)");
		q.append(" FROM (SELECT * FROM " + table + ") where ");
		q.append(cols[0] + " is not null");
		for (int i=1; i<cols.length; i++) {
			q.append(" AND " + cols[i] + " is not null");
		}	
		if (dbSize > 0) {
			q.append(" AND rownum <= " + dbSize);
		}
		
		String query = q.toString();
		
		try {
			// query database
			int size = dbSize; // size possibly recomputed
			EncapsulatedIterator db;

			if (dbSize == 0) {
				db = new OracleJdbcIterator(server, port, database, user, password, queryCount);
				size = db.next().getValue(0).getInt();
				db.close();
			}
			System.out.print("(" +size + " rows) ");
			result = new ArrayList<Tuple>(size);
			db = new OracleJdbcIterator(server, port, database, user, password, query);
			while (db.hasNext()) {
				result.add(db.next());
			}
			db.close();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	
	/**
	 * Pairs the unskewed column, rescaled by a factor that grows tenfold per step, with the
	 * both-skewed column, and prints one row of results for the three goals per scale.
	 */
	private void computeImpactOfVariance() {
		final int targetSize = 100000;
		final String database = "generated data";
		final boolean returnAll = false;
		
		System.out.println("# Test 4: Vldb06Evaluation.computeImpactOfVariance");
		System.out.println("# Computes the impact of the magnitude of the variances on the measures");
		System.out.println("# targetSize = " + targetSize);
		System.out.println("# returnAll  = " + returnAll);
		System.out.println("# ");
		
		loadData();
				
		System.out.println("# SCALE" + DEL + "SRS_VAR1" + DEL + "SRS_VAR2" + DEL + "SUM_VAR1" + DEL + "SUM_VAR2" + DEL + "SUM_NO_OUT" + DEL + "MAX_VAR1" + DEL + "MAX_VAR2" + DEL + "MAX_NO_OUT" + DEL + "REL_VAR1"+ DEL + "REL_VAR2"+ DEL + "REL_NO_OUT" );
		// Steps the scale by factors of ten, from 0.0001 up to 100.
		for (double scale=0.0001; scale<=100; scale *= 10) {
			printScalingEffect(scale, targetSize, database, returnAll);
		}
	}
	
	/**
	 * Both loaded columns have variance 1,000,000. Multiplying values by sqrt(uScale) multiplies
	 * variance by uScale, so column 1 ends up with variance uScale · 1,000,000 against 1,000,000
	 * for column 2. For uScale 0.01 that is 10,000. The row holds the initial variances, then the
	 * optimum variances and outlier counts for the sum, max and product goals.
	 */
	private void printScalingEffect(double uScale, int targetSize, String database, boolean returnAll) {
		List<NumericFunction> multiFunctions = new Vector<NumericFunction>(2); 
		multiFunctions.add(new ColumnValueFunction(1));
		multiFunctions.add(new ColumnValueFunction(2));
		
		List<Double> unskewedScaled = scale(this.unskewed, Math.sqrt(uScale));
		List<Tuple> tuples = convert(unskewedScaled, this.bothSkewed);
		List<Totals> totals = getTotals(tuples, multiFunctions);
		
		OutlierCandidates candidates;
		MinimizationGoal goal;
		
		// SUM-of-VARIANCE //
		goal = new SumOfVariances();
		candidates = computeSumVarHeuristicCandidates(tuples, multiFunctions, database, targetSize, returnAll, GreedyOutlierIndex.cloneTotals(totals));
		GreedyOutlierIndex sumVarIdx = createGreedyOutlierIndex(candidates, targetSize, database, goal);
		
		// MAX-of-VARIANCE //
		goal = new MaxOfVariances();
		candidates = computeSumVarHeuristicCandidates(tuples, multiFunctions, database, targetSize, returnAll, GreedyOutlierIndex.cloneTotals(totals));
		GreedyOutlierIndex maxVarIdx = createGreedyOutlierIndex(candidates, targetSize, database, goal);

		//  PROD-of-VARIANCE //
		goal = new ProdOfVariances();
		candidates = computeProdVarHeuristicCandidates(tuples, multiFunctions, database, targetSize, returnAll, GreedyOutlierIndex.cloneTotals(totals));
		GreedyOutlierIndex prodVarIdx = createGreedyOutlierIndex(candidates, targetSize, database, goal);
		
		System.out.println(uScale + DEL + sumVarIdx.getInitialEstVariance(0) + DEL + sumVarIdx.getInitialEstVariance(1) + DEL + sumVarIdx.getOptEstVariance(0) + DEL + 
				sumVarIdx.getOptEstVariance(1) + DEL + sumVarIdx.getNoOptOutliers() + DEL + maxVarIdx.getOptEstVariance(0) + DEL + 
				maxVarIdx.getOptEstVariance(1) + DEL + maxVarIdx.getNoOptOutliers() + DEL + prodVarIdx.getOptEstVariance(0) + DEL + 
				prodVarIdx.getOptEstVariance(1) + DEL + prodVarIdx.getNoOptOutliers());
	}
	
	
	/**
	 * Uses the two skewed sets ordered by distance from their mean. In both columns the most
	 * extreme values then sit on the same last rows, so the outliers of the two columns coincide.
	 * Shuffling a growing fraction of column 1, from 0 up to 1.0 in steps of 0.1, breaks that
	 * alignment. The sweep repeats ten times because each shuffle is random.
	 */
	private void computeImpactOfCorrelation() {
		final int targetSize = 100000;
		final String database = "generated data";
		final boolean returnAll = false;
		final int iterations = 10;
		
		System.out.println("# Test 5: Vldb06Evaluation.computeImpactOfCorrelation");
		System.out.println("# Computes the impact of the correlation of the outliers");
		System.out.println("# targetSize = " + targetSize);
		System.out.println("# returnAll  = " + returnAll);
		System.out.println("# iterations = " + iterations);
		System.out.println("# ");
		
		List<Double> orderedBothSkewed = loadOrderedData(BOTH_SKEWED_TABLE);
		List<Double> orderedRightSkewed = loadOrderedData(RIGHT_SKEWED_TABLE);
		// Scaling by sqrt(10) makes column 1's variance ten times column 2's, about 10,000,000
		// against 1,000,000.
		List<Double> scaledOrderedBothSkewed = scale(orderedBothSkewed, Math.sqrt(10));
		
		System.out.println("# SHUFFLE" + DEL + "INIT_ESTVAR1" + DEL + "INIT_ESTVAR2" + DEL + "SUM_ESTVAR1" + DEL + "SUM_ESTVAR2" + DEL + "SUM_NO_OUTLIERS" + DEL + "MAX_ESTVAR1" + DEL + "MAX_ESTVAR2" + DEL + "MAX_NO_OUTLIERS" + DEL + "REL_ESTVAR1"+ DEL + "REL_ESTVAR2"+ DEL + "REL_NO_OUTLIERS" );
		
		for (int i=0; i<iterations; i++) {
			for (double d=0.0; d<=1.0; d+=0.1) {
				printCorrelationEffect(scaledOrderedBothSkewed, orderedRightSkewed, d, targetSize, database, returnAll);
			}	
		}
	}
	
	/**
	 * Shuffles the given fraction of the positions in data1, pairs the result row by row with
	 * data2, and prints one row of results for the three goals. data1 itself is not modified.
	 */
	private void printCorrelationEffect(List<Double> data1, List<Double> data2, double shuffle, int targetSize, String database, boolean returnAll) {
		List<NumericFunction> multiFunctions = new Vector<NumericFunction>(2); 
		multiFunctions.add(new ColumnValueFunction(1));
		multiFunctions.add(new ColumnValueFunction(2));
			
		Timer timer = new Timer();
		System.out.print("# shuffle data...");
		timer.start();
		List<Double> shuffledData1 = shuffle(data1, shuffle);
		timer.stop();
		System.out.println(timer);
		List<Tuple> tuples = convert(shuffledData1, data2);
		
		List<Totals> totals = getTotals(tuples, multiFunctions);
		
        
		OutlierCandidates candidates;
		MinimizationGoal goal;
		
		// SUM-of-VARIANCE //
		goal = new SumOfVariances();
		candidates = computeSumVarHeuristicCandidates(tuples, multiFunctions, database, targetSize, returnAll, GreedyOutlierIndex.cloneTotals(totals));
		GreedyOutlierIndex sumVarIdx = createGreedyOutlierIndex(candidates, targetSize, database, goal);
		
		// MAX-of-VARIANCE //
		goal = new MaxOfVariances();
		candidates = computeSumVarHeuristicCandidates(tuples, multiFunctions, database, targetSize, returnAll, GreedyOutlierIndex.cloneTotals(totals));
		GreedyOutlierIndex maxVarIdx = createGreedyOutlierIndex(candidates, targetSize, database, goal);
		
		//  PROD-of-VARIANCE //
		goal = new ProdOfVariances();
		candidates = computeProdVarHeuristicCandidates(tuples, multiFunctions, database, targetSize, returnAll, GreedyOutlierIndex.cloneTotals(totals));
		GreedyOutlierIndex prodVarIdx = createGreedyOutlierIndex(candidates, targetSize, database, goal);
		
		System.out.println(shuffle + DEL + sumVarIdx.getInitialEstVariance(0) + DEL + sumVarIdx.getInitialEstVariance(1) + DEL + sumVarIdx.getOptEstVariance(0) + DEL + 
				sumVarIdx.getOptEstVariance(1) + DEL + sumVarIdx.getNoOptOutliers() + DEL + maxVarIdx.getOptEstVariance(0) + DEL + 
				maxVarIdx.getOptEstVariance(1) + DEL + maxVarIdx.getNoOptOutliers() + DEL + prodVarIdx.getOptEstVariance(0) + DEL + 
				prodVarIdx.getOptEstVariance(1) + DEL + prodVarIdx.getNoOptOutliers());
		
	}
	
	
	/**
	 * Returns a table's values reordered by distance from the mean, cached in
	 * ./<table>_ORDERED.dat. When the file is absent, initData builds and saves it, and the method
	 * then calls itself to read the new file back through the disk branch.
	 */
	private List<Double> loadOrderedData(String tableName) {
		List<Double> result = null;
		
		// init table of ordered data if not found
		StringBuffer sb = new StringBuffer();
		sb.append(tableName);
		sb.append("_ORDERED");
		String orderedTableName = sb.toString();
		File f = new File("./" + orderedTableName + ".dat");
		if (f.exists()) {
		// read from local disk if datasets have already been generated
			System.out.println("# read from disk ");
			int bytes = 8;
			int noValues = (int) (f.length() / bytes);
			result = new ArrayList<Double>(noValues);
			try {
				FileInputStream fout = new FileInputStream(f);
				DataInputStream dout = new DataInputStream(fout);
				for (int i=0; i<noValues; i++) {
					result.add(dout.readDouble());
				}
				dout.close();
				fout.close();
			}
			catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			System.out.println("# initialize data ");
			initData(tableName, orderedTableName);
			result = loadOrderedData(tableName);
		}
		return result;
	}
	
	/**
	 * Loads the normalized values through the static loader, sorts a copy, reorders it from
	 * nearest to farthest, and writes the result as the ordered cache file.
	 */
	private void initData(String tableName, String targetTableName) {
		List<Double> data = loadData(tableName);
		
		Timer timer = new Timer();
		System.out.print("# copy and reorder data ...");
		timer.start();
		List<Double> orderedData = orderWRTDistanceToMean(copyAndSort(data));
		timer.stop();
		System.out.println(timer);
		
		saveOrderdData(orderedData, targetTableName);
	}
	
	/**
	 * Sorts a copy so that the loaded list keeps its order.
	 */
	private List<Double> copyAndSort(List<Double> data) {
		List<Double> result = new ArrayList<Double>(data.size());
		
		for (Double d : data) {
			result.add(d);
		}
		Collections.sort(result);
		return result;
	}
	
	/**
	 * Requires ascending input. The value farthest from the mean always sits at one end of the
	 * remaining range, so each step takes the farther end and prepends it, and the result runs
	 * from nearest to farthest. Trace for [1, 2, 3, 10] with mean 4: the values are taken as 10,
	 * 1, 2, 3, giving [3, 2, 1, 10]. On a tie the lower end is taken. An empty list gives an empty
	 * result.
	 */
	private List<Double> orderWRTDistanceToMean(List<Double> data) {
		double sum = 0;
		for (Double d : data) {
			sum += d;
		}
		double mean = sum/data.size();
		
		int bIndex = 0;
		int tIndex = data.size() - 1;
		List<Double> result = new ArrayList<Double>(data.size());
		for (int i=0; i<data.size(); i++) {
			double top = data.get(tIndex);
			double bot = data.get(bIndex);
			if (top - mean > mean - bot) {
				result.add(0, top);
				tIndex--;
			} else {
				result.add(0, bot);
				bIndex++;
			}
		}	
		
		return result;
	}
	
	/**
	 * Writes the values as raw 8-byte doubles, the format that loadOrderedData reads back. Errors
	 * only print a stack trace.
	 */
	private void saveOrderdData(List<Double> data, String fileName) {
		File f = new File("./" + fileName + ".dat");
		try {
			FileOutputStream fout = new FileOutputStream(f);
			DataOutputStream dout = new DataOutputStream(fout);
			for (Double d : data) {
				dout.writeDouble(d);
			}
			dout.close();
			fout.close();
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Fixes the shuffle fraction at 0.4 and varies the synopsis size over 37 values per iteration:
	 * 10 to 90, 100 to 900 and 1,000 to 9,000 in steps of their decade, then 10,000 to 100,000
	 * inclusive. Each of the ten iterations reshuffles column 1, so each run sees a different
	 * partial alignment of the outliers.
	 */
	private void computeImpactOfSynopsisSize() {
		final boolean returnAll = false;
		final double shuffle = 0.4;
		final int iterations = 10;
		

		System.out.println("# Test 6: Vldb06Evaluation.computeImpactOfSynopsisSize");
		System.out.println("# Computes the impact of the synopsis size");
		System.out.println("# returnAll  = " + returnAll);
		System.out.println("# shuffle    = " + shuffle);
		System.out.println("# iterations = " + iterations);
		System.out.println("# ");
		
		List<NumericFunction> multiFunctions = new Vector<NumericFunction>(2); 
		multiFunctions.add(new ColumnValueFunction(1));
		multiFunctions.add(new ColumnValueFunction(2));
			
		Timer timer = new Timer();
		
		List<Double> data1 = loadOrderedData(BOTH_SKEWED_TABLE);
		List<Double> data2 = loadOrderedData(RIGHT_SKEWED_TABLE);
		List<Double> scaledData1 = scale(data1, Math.sqrt(10));
		
		for (int iteration=0; iteration<iterations; iteration++){
			System.out.print("# shuffle data...");
			timer.start();
			List<Double> shuffledData1 = shuffle(scaledData1, shuffle);
			timer.stop();
			System.out.println(timer);
			List<Tuple> tuples = convert(shuffledData1, data2);
			// Totals are computed once per shuffle. Every size receives the cloneTotals result,
			// and printSynopsesSizeEffect clones it again for each goal.
			List<Totals> totals = getTotals(tuples, multiFunctions);
			
			System.out.println("# SYN_SIZE" + DEL + "ESTVAR1" + DEL + "ESTVAR2" + DEL + "SUM_ESTVAR1" + DEL + "SUM_ESTVAR2" + DEL + "SUM_NO_OUTLIERS" + DEL + "MAX_ESTVAR1" + DEL + "MAX_ESTVAR2" + DEL + "MAX_NO_OUTLIERS" + DEL + "REL_ESTVAR1"+ DEL + "REL_ESTVAR2"+ DEL + "REL_NO_OUTLIERS" );
			for (int i=10; i<100; i+=10) {
				printSynopsesSizeEffect(i, tuples, multiFunctions, GreedyOutlierIndex.cloneTotals(totals), returnAll);
      		}
			for (int i=100; i<1000; i+=100) {
				printSynopsesSizeEffect(i, tuples, multiFunctions, GreedyOutlierIndex.cloneTotals(totals), returnAll);
			}
			for (int i=1000; i<10000; i+=1000) {
				printSynopsesSizeEffect(i, tuples, multiFunctions, GreedyOutlierIndex.cloneTotals(totals), returnAll);
			}
			for (int i=10000; i<=100000; i+=10000) {
				printSynopsesSizeEffect(i, tuples, multiFunctions, GreedyOutlierIndex.cloneTotals(totals), returnAll);
			}
		}
	}
	
	
	/**
	 * Runs the same three-goal comparison as printScalingEffect, with targetSize as the varying
	 * parameter and as the first printed cell.
	 */
	private void printSynopsesSizeEffect(int targetSize, List<Tuple> tuples, List<NumericFunction> functions, List<Totals> totals, boolean returnAll) {
		String database = "generated data";
		
		OutlierCandidates candidates;
		MinimizationGoal goal;
		
		// SUM-of-VARIANCE //
		goal = new SumOfVariances();
		candidates = computeSumVarHeuristicCandidates(tuples, functions, database, targetSize, returnAll, GreedyOutlierIndex.cloneTotals(totals));
		GreedyOutlierIndex sumVarIdx = createGreedyOutlierIndex(candidates, targetSize, database, goal);
		
		// MAX-of-VARIANCE //
		goal = new MaxOfVariances();
		candidates = computeSumVarHeuristicCandidates(tuples, functions, database, targetSize, returnAll, GreedyOutlierIndex.cloneTotals(totals));
		GreedyOutlierIndex maxVarIdx = createGreedyOutlierIndex(candidates, targetSize, database, goal);
		
		//  PROD-of-VARIANCE //
		goal = new ProdOfVariances();
		candidates = computeProdVarHeuristicCandidates(tuples, functions, database, targetSize, returnAll, GreedyOutlierIndex.cloneTotals(totals));
		GreedyOutlierIndex prodVarIdx = createGreedyOutlierIndex(candidates, targetSize, database, goal);
		
		System.out.println(targetSize + DEL + sumVarIdx.getInitialEstVariance(0) + DEL + sumVarIdx.getInitialEstVariance(1) + DEL + sumVarIdx.getOptEstVariance(0) + DEL + 
				sumVarIdx.getOptEstVariance(1) + DEL + sumVarIdx.getNoOptOutliers() + DEL + maxVarIdx.getOptEstVariance(0) + DEL + 
				maxVarIdx.getOptEstVariance(1) + DEL + maxVarIdx.getNoOptOutliers() + DEL + prodVarIdx.getOptEstVariance(0) + DEL + 
				prodVarIdx.getOptEstVariance(1) + DEL + prodVarIdx.getNoOptOutliers());
	}
	
	
	/**
	 * Compares two ways of answering a per-group AVG query over five DWH columns. One uses a
	 * sample of targetSize rows. The other removes the index's outliers from that sample,
	 * subsamples the rest, and merges it with the full outlier set. Both estimates are matched
	 * group by group against the exact database result, and groups missing from an estimate are
	 * counted as lost. The measure constant picks the goal of the outlier index.
	 */
	private void computeImpactOfGroupByDWH() {
		final String AVG = "AVG";
		final String MAX = "MAX";
		final String REL = "REL";
		
		final int targetSize = 440581;
		final boolean returnAll = false;
		final String database = "DWH";
		final String table = "DWH_DATA.FACT_PD_OUT_ITM_293";
		final String[] multiColumns = 
			{"PERIOD_ID/1000000", "PD_PRICE_UNITS_EUR", "PD_STOCK_OLD_UNITS", "PD_PURCHASE_UNITS", "PD_SALES_UNITS", "PD_STOCK_NEW_UNITS"};
		
		// These indexes refer to the loaded tuples, whose column 0 is rownum, so column 1 is the
		// period expression and columns 2 to 6 are the aggregated ones. In the database group-by
		// result the same columns sit one position lower, which is why the comparison reads them
		// with -1.
		final int groupingColumn = 1; // column by which to group
		final int[] aggrColumns = {2, 3, 4, 5, 6}; // which columns are aggregated in the query
		
		final int iterations = 100;
		final String measure = "AVG"; // alternatives are AVG, MAX, REL
		
		
		System.out.println("# Test 7: Vldb06Evaluation.computeImpactOfGroupByDWH");
		System.out.println("# Computes the impact of group-by's");
		System.out.println("# ");
		System.out.println("# targetSize = " + targetSize);
		System.out.println("# returnAll  = " + returnAll);
		System.out.println("# iterations = " + iterations);
		System.out.println("# measure    = " + measure);
		System.out.println("#");
		
		List<NumericFunction> multiFunctions;
		OutlierCandidates candidates;
		MinimizationGoal goal;
		GreedyOutlierIndex index = null; 
		Timer timer = new Timer();
		
		System.out.print("# load data ...");
		timer.start();
		List<Tuple> tuples = loadMultiColumnDWHData(multiColumns, table, database, 0);
		timer.stop();
		System.out.println(timer);
		
		System.out.print("# get original result ...");
		timer.start();
		List<Tuple> aggrResultOrig = loadGroupByDWHData(multiColumns, table, database, groupingColumn, aggrColumns);
		timer.stop();
		System.out.println(timer);
		
		multiFunctions = new Vector<NumericFunction>(aggrColumns.length); 
		for (int aggrCol : aggrColumns) {
			multiFunctions.add(new ColumnValueFunction(aggrCol));
		}
		List<Totals> totals = getTotals(tuples, multiFunctions);
		
		if (measure.equals(AVG)) {
			// SUM-of-VARIANCE //
			goal = new SumOfVariances();
			candidates = computeSumVarHeuristicCandidates(tuples, multiFunctions, database, targetSize, returnAll, GreedyOutlierIndex.cloneTotals(totals));
			index = createGreedyOutlierIndex(candidates, targetSize, database, goal);
		} else if (measure.equals(MAX)) {
			// MAX-of-VARIANCE //
			goal = new MaxOfVariances();
			candidates = computeSumVarHeuristicCandidates(tuples, multiFunctions, database, targetSize, returnAll, GreedyOutlierIndex.cloneTotals(totals));
			index = createGreedyOutlierIndex(candidates, targetSize, database, goal);
		} else if (measure.equals(REL)) {
			//  PROD-of-VARIANCE //
			goal = new ProdOfVariances();
			candidates = computeProdVarHeuristicCandidates(tuples, multiFunctions, database, targetSize, returnAll, GreedyOutlierIndex.cloneTotals(totals));
			index = createGreedyOutlierIndex(candidates, targetSize, database, goal);
		} 
        
		System.out.println("# number of outliers: " + index.getNoOptOutliers());
		
		System.out.print("# sort outliers ...");
		timer.start();
		List<Tuple> outliers = new ArrayList<Tuple>(index.getNoOptOutliers());
		outliers.addAll(index.getOutliers());
		// Outliers are sorted by the grouping column so that aggregateAVG can merge them with the
		// sorted subsample.
		Collections.sort(outliers, new TupleComparator(new int[]{groupingColumn}));
		timer.stop();
		System.out.println(timer);
		
		
		for (int iteration=0; iteration<iterations; iteration++) {
			System.out.print("# create sample ...");
			timer.start();
			// A new sample of targetSize rows over all tuples is drawn in every iteration, so the
			// hundred iterations vary only in the sample.
			Sample sample = new SequentialSample(tuples.size(), targetSize);
			sample.addAll(tuples);
			timer.stop();
			System.out.println(timer);
			
			// SRS
			System.out.print("# answer aggregate from sample ...");
			timer.start();
			List<Tuple> sampleList = getOrderedListOfTuples(sample, groupingColumn);
			double scaling = ((double) tuples.size()) / targetSize;
			List<Tuple> aggrResultSRS = aggregateAVG(sampleList, groupingColumn, aggrColumns);
			timer.stop();
			System.out.println(timer);
			
			// MC-OI
			System.out.print("# remove outliers from sample...");
			timer.start();
			// Each outlier is removed from the reservoir that holds the sample, so outlier rows
			// enter the merged answer through the outlier list.
			Reservoir reservoir = new Reservoir(targetSize);
			reservoir.addAll(sample.getSample());
			for (Tuple t : outliers) {
				reservoir.remove(t);
			}
			timer.stop();
			System.out.println(timer);
			
			// subsample
			System.out.print("# subsample...");
			timer.start();
			// The subsample size is targetSize minus the number of outliers, so subsample and
			// outliers together make up targetSize rows.
			int subSampleSize = targetSize-index.getNoOptOutliers();
			sample = new RandomPairingSample(subSampleSize);
			sample.addAll(reservoir);
			sampleList = getOrderedListOfTuples(sample, groupingColumn);
			timer.stop();
			System.out.println(timer);
			
			System.out.print("# answer aggregate from sample and outliers ...");
			timer.start();
			// Each subsample row stands for scaling non-outlier rows. For example, 10,000 rows,
			// targetSize 1,000 and 100 outliers give a subsample of 900 and scaling 9,900/900 =
			// 11.
			scaling = ((double) (tuples.size()-index.getNoOptOutliers())) / subSampleSize;
			List<Tuple> aggrResultMCOI = aggregateAVG(sampleList, outliers, groupingColumn, aggrColumns, scaling);
			timer.stop();
			System.out.println(timer);
			
			System.out.print("# " + multiColumns[groupingColumn-1]);
			for (int aggrCol : aggrColumns) {
				System.out.print(DEL + multiColumns[aggrCol-1] + DEL + multiColumns[aggrCol-1] + "_sample" + DEL + multiColumns[aggrCol-1] + "_outlier");
			}
			System.out.println();
			int idxSRS = 0;
			int idxMCOI = 0;
			int lostGroupsSRS = 0;
			int lostGroupsMCOI = 0;
			// Walks the exact result in ascending group order, with one cursor for each estimate.
			// An estimate's group is consumed only when it equals the current exact group, so a
			// group missing from an estimate is counted as lost while that cursor waits. All three
			// lists must be sorted the same way, and group values are compared with exact double
			// equality.
			for (Tuple t : aggrResultOrig) {
				double curGroupValue = t.getValue(groupingColumn-1).getDouble();
				if (idxSRS < aggrResultSRS.size() && curGroupValue == aggrResultSRS.get(idxSRS).getValue(groupingColumn).getDouble()) {
					Tuple tupleSRS = aggrResultSRS.get(idxSRS++);
					System.out.print("SRS" + DEL + curGroupValue);
					for (int aggrCol : aggrColumns) {
						System.out.print(DEL + t.getValue(aggrCol-1).getDouble() + DEL + tupleSRS.getValue(aggrCol).getDouble());
					}	
					System.out.println();
				} else {
					lostGroupsSRS++;
				}
				if (idxMCOI < aggrResultMCOI.size() && curGroupValue == aggrResultMCOI.get(idxMCOI).getValue(groupingColumn).getDouble()) {
					Tuple tupleMCOI = aggrResultMCOI.get(idxMCOI++);
					System.out.print(measure + DEL + curGroupValue);
					for (int aggrCol : aggrColumns) {
						System.out.print(DEL + t.getValue(aggrCol-1).getDouble() + DEL + tupleMCOI.getValue(aggrCol).getDouble());
					}
					System.out.println();
				} else {
					lostGroupsMCOI++;
				}
			}			
			System.out.println("# lost groups using sample only: " + lostGroupsSRS);
			System.out.println("# lost groups using sample and outliers: " + lostGroupsMCOI);
		}
	}
	
	/**
	 * Runs the exact GROUP BY query: the grouping expression, then the average of each aggregated
	 * column cast to FLOAT, over rows where every listed column is non-null, ordered by group. A
	 * count query wraps the same query to size the list. Result column 0 is the group value and
	 * column k the k-th average. Errors print a stack trace and return null or a partial list.
	 */
	private List<Tuple> loadGroupByDWHData(String[] cols, String table, String database, int groupingColumn, int[] aggrColumns) {
		final String server = "203.0.113.36";
		final int port = 1521;
		final String user = "AOS";
		final String password = "<password>";
		
		List<Tuple> result = null;
			
		StringBuffer q = new StringBuffer();
		q.append("SELECT ");
		q.append(cols[groupingColumn - 1] + ", ");
		for (int i=0; i<aggrColumns.length-1; i++) {
			q.append("CAST(avg(" + cols[aggrColumns[i]-1] + ") as FLOAT), ");
		}
		q.append("CAST(avg(" + cols[aggrColumns[aggrColumns.length-1]-1] + ") as FLOAT)");
		q.append(" FROM " + table + " where ");
		q.append(cols[0] + " is not null");
		for (int i=1; i<cols.length; i++) {
			q.append(" AND " + cols[i] + " is not null");
		}
		q.append(" group by " + cols[groupingColumn - 1]);
		q.append(" order by " + cols[groupingColumn - 1]);
		
		String query = q.toString();
		
		
		StringBuffer count = new StringBuffer();
		count.append("SELECT COUNT(*) FROM (");
		count.append(query);
		count.append(") x");
		String queryCount = count.toString();
			
		try {
			// query database
			EncapsulatedIterator db = new OracleJdbcIterator(server, port, database, user, password, queryCount);
			int size = db.next().getValue(0).getInt();
			db.close();
			System.out.print("(" +size + " rows) ");
			result = new ArrayList<Tuple>(size);
			db = new OracleJdbcIterator(server, port, database, user, password, query);
			while (db.hasNext()) {
				result.add(db.next());
			}
			db.close();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
			
		return result;
	}
	
		
	/**
	 * Drains the sample's iterator into a list and sorts it by the given column with
	 * TupleComparator. Both aggregation methods rely on this order.
	 */
	private List<Tuple> getOrderedListOfTuples(Sample rs, int orderColumn) {
		TupleIterator it = rs.getIterator();
		List<Tuple> sample = new ArrayList<Tuple>(rs.size());
		while (it.hasNext()) {
			sample.add(it.next());
		}
		Collections.sort(sample, new TupleComparator(new int[]{orderColumn}));
		return sample;
	}
	
	/**
	 * Averages the aggregated columns over each run of equal group values in a list sorted by the
	 * grouping column. The first tuple of each run is cloned as the accumulator, so non-aggregated
	 * columns keep that tuple's values. For example, groups [1, 1, 2] with values [2, 4, 6] give 3
	 * for group 1 and 6 for group 2. An empty list makes tuples.get(0) throw.
	 */
	private List<Tuple> aggregateAVG (List<Tuple> tuples, int groupingColumn, int[] aggrColumns) {
		List<Tuple> aggrTuples = new ArrayList<Tuple>();
		Tuple aggrTuple = tuples.get(0).clone();
		double groupValue = aggrTuple.getValue(groupingColumn).getDouble();
		int count = 1;
		for (int i=1; i<tuples.size(); i++) {
			Tuple t = tuples.get(i);
			double curGroupValue = t.getValue(groupingColumn).getDouble();
			if (curGroupValue == groupValue) {
				count++;
				for (int j=0; j<aggrColumns.length; j++) {
					aggrTuple.setValue(aggrColumns[j], new DoubleValue(aggrTuple.getValue(aggrColumns[j]).getDouble() + t.getValue(aggrColumns[j]).getDouble()));
				}
			} else {
				// A new group value closes the current run: its sums are turned into averages
				// before the next run starts from a clone of the new tuple.
				for (int j=0; j<aggrColumns.length; j++) {
					aggrTuple.setValue(aggrColumns[j], new DoubleValue(aggrTuple.getValue(aggrColumns[j]).getDouble()/count));
				}
				aggrTuples.add(aggrTuple);
				aggrTuple = t.clone();
				groupValue = aggrTuple.getValue(groupingColumn).getDouble();
				count = 1;
			}
		}
		// The last run has no following group to close it, so it is finished after the loop.
		for (int j=0; j<aggrColumns.length; j++) {
			aggrTuple.setValue(aggrColumns[j], new DoubleValue(aggrTuple.getValue(aggrColumns[j]).getDouble()/count));
		}
		aggrTuples.add(aggrTuple);
		return aggrTuples;
	}
	
	
	/**
	 * Merges two lists sorted by the grouping column into one average per group. A group found
	 * only in the sample, or only among the outliers, gets the plain average of its tuples. A
	 * group found in both weights each sample row by scalingFactor: (outlier sum + scalingFactor ·
	 * sample sum) / (outlier count + scalingFactor · sample count). For example, outlier sum 100
	 * over 2 rows and sample sum 30 over 3 rows with factor 10 give 400/32 = 12.5.
	 */
	private List<Tuple> aggregateAVG (List<Tuple> sample, List<Tuple> outliers, int groupingColumn, int[] aggrColumns, double scalingFactor) {
		List<Tuple> aggrTuples = new ArrayList<Tuple>();
		
		Iterator<Tuple> sampleIterator = sample.iterator();
		Iterator<Tuple> outlierIterator = outliers.iterator();
		
		Tuple sampleTuple;
		Tuple outlierTuple;
		
		// If either list is empty, the other one is averaged alone, without scaling.
		if (sampleIterator.hasNext()) {
			sampleTuple = sampleIterator.next();
		} else {
			return aggregateAVG(outliers, groupingColumn, aggrColumns);
		}
		
		if (outlierIterator.hasNext()) {
			outlierTuple = outlierIterator.next();
		} else {
			return aggregateAVG(sample, groupingColumn, aggrColumns);
		}
		
		for (;;) {
			// only sample
			if (outlierTuple == null && sampleTuple != null || sampleTuple != null && outlierTuple != null && sampleTuple.getValue(groupingColumn).getDouble() < outlierTuple.getValue(groupingColumn).getDouble()) {
				Tuple aggrTuple = sampleTuple.clone();
				double groupValue = aggrTuple.getValue(groupingColumn).getDouble();
				int count = 1;

				while (sampleIterator.hasNext()) {
					sampleTuple = sampleIterator.next();
					if (sampleTuple.getValue(groupingColumn).getDouble() == groupValue) {
						count++;
						for (int j=0; j<aggrColumns.length; j++) {
							aggrTuple.setValue(aggrColumns[j], new DoubleValue(aggrTuple.getValue(aggrColumns[j]).getDouble() + sampleTuple.getValue(aggrColumns[j]).getDouble()));
						}
					} else {
						for (int j=0; j<aggrColumns.length; j++) {
							aggrTuple.setValue(aggrColumns[j], new DoubleValue(aggrTuple.getValue(aggrColumns[j]).getDouble()/count));
						}
						aggrTuples.add(aggrTuple);
						count = 0;
						break;
					}
				}
				// Reaching the end of the sample inside a group emits that group's average, and
				// null marks the sample as finished.
				if (!sampleIterator.hasNext() && count > 0) {
					for (int j=0; j<aggrColumns.length; j++) {
						aggrTuple.setValue(aggrColumns[j], new DoubleValue(aggrTuple.getValue(aggrColumns[j]).getDouble()/count));
					}
					aggrTuples.add(aggrTuple);
					sampleTuple = null;
				}	
			}
			
			// only outliers			
			while(sampleTuple == null && outlierTuple != null || outlierTuple != null && sampleTuple != null && outlierTuple.getValue(groupingColumn).getDouble() < sampleTuple.getValue(groupingColumn).getDouble()) {
				Tuple aggrTuple = outlierTuple.clone();
				double groupValue = aggrTuple.getValue(groupingColumn).getDouble();
				int count = 1;
				
				while (outlierIterator.hasNext()) {							
					outlierTuple = outlierIterator.next();
					if (outlierTuple.getValue(groupingColumn).getDouble() == groupValue) {
						count++;
						for (int j=0; j<aggrColumns.length; j++) {
							aggrTuple.setValue(aggrColumns[j], new DoubleValue(aggrTuple.getValue(aggrColumns[j]).getDouble() + outlierTuple.getValue(aggrColumns[j]).getDouble()));
						}
					} else {
						for (int j=0; j<aggrColumns.length; j++) {
							aggrTuple.setValue(aggrColumns[j], new DoubleValue(aggrTuple.getValue(aggrColumns[j]).getDouble()/count));
						}
						aggrTuples.add(aggrTuple);
						count = 0;
						break;
					}
				} 
				if (!outlierIterator.hasNext() && count > 0) {
					for (int j=0; j<aggrColumns.length; j++) {
						aggrTuple.setValue(aggrColumns[j], new DoubleValue(aggrTuple.getValue(aggrColumns[j]).getDouble()/count));
					}
					aggrTuples.add(aggrTuple);
					outlierTuple = null;
				}
			}		

			// samples and outliers
			if (sampleTuple != null && outlierTuple != null && sampleTuple.getValue(groupingColumn).getDouble() == outlierTuple.getValue(groupingColumn).getDouble()) {
				Tuple sampleAggrTuple = sampleTuple.clone();
				double groupValue = sampleAggrTuple.getValue(groupingColumn).getDouble();
				int sampleCount = 1;
				while (sampleIterator.hasNext()) {
					sampleTuple = sampleIterator.next();
					if (sampleTuple.getValue(groupingColumn).getDouble() == groupValue) {
						sampleCount++;
						for (int j=0; j<aggrColumns.length; j++) {
							sampleAggrTuple.setValue(aggrColumns[j], new DoubleValue(sampleAggrTuple.getValue(aggrColumns[j]).getDouble() + sampleTuple.getValue(aggrColumns[j]).getDouble()));
						}
					} else {
						break;
					}
				}
				// The sample sums are scaled here so that the merged average below can divide by
				// the scaled sample count.
				for (int j=0; j<aggrColumns.length; j++) {
					sampleAggrTuple.setValue(aggrColumns[j], new DoubleValue(sampleAggrTuple.getValue(aggrColumns[j]).getDouble() * scalingFactor));
				}
				// A tuple still in the current group means the iterator ran out inside that group,
				// so the sample is finished.
				if (sampleTuple.getValue(groupingColumn).getDouble() == groupValue) {
					sampleTuple = null;
				}
				Tuple outlierAggrTuple = outlierTuple.clone();
				int outlierCount = 1;
				while (outlierIterator.hasNext()) {
					outlierTuple = outlierIterator.next();
					if (outlierTuple.getValue(groupingColumn).getDouble() == groupValue) {
						outlierCount++;
						for (int j=0; j<aggrColumns.length; j++) {
							outlierAggrTuple.setValue(aggrColumns[j], new DoubleValue(outlierAggrTuple.getValue(aggrColumns[j]).getDouble() + outlierTuple.getValue(aggrColumns[j]).getDouble()));
						}
					} else {
						break;
					}
				}
				// The same check as for the sample: an outlier tuple still in this group means the
				// outlier list is exhausted.
				if (outlierTuple.getValue(groupingColumn).getDouble() == groupValue) {
					outlierTuple = null;
				}
				// The merged tuple is cloned from the outlier aggregate, so its non-aggregated
				// columns come from the group's first outlier.
				Tuple mergedTuple = outlierAggrTuple.clone();
				for (int j=0; j<aggrColumns.length; j++) {
					mergedTuple.setValue(aggrColumns[j], new DoubleValue( (outlierAggrTuple.getValue(aggrColumns[j]).getDouble() + sampleAggrTuple.getValue(aggrColumns[j]).getDouble()) / ((double) outlierCount + sampleCount * scalingFactor)));
				}
				aggrTuples.add(mergedTuple);
				if (sampleTuple == null && outlierTuple == null) {
					break;
				}
			}
			// Stops once both lists are finished. Otherwise the next round takes the branch that
			// matches the smaller current group value.
			if (outlierTuple == null && sampleTuple == null) {
				break;
			}
		}	
		return aggrTuples;
	}

	
	/**
	 * Creates the evaluation and hands the command-line arguments to the inherited run method.
	 */
	public static void main(String args[]) {
		Vldb06Evaluation t = new Vldb06Evaluation();
		t.run(args);			
	}
	
}
