package sampling.outliers.evaluation;

import cern.jet.random.StudentT;

import data.functions.ColumnValueFunction;
import data.functions.NumericFunction;
import data.iterator.TupleIterator;
import data.iterator.input.DB2Iterator;
import data.type.DoubleValue;
import data.type.IntegerValue;
import data.type.LongValue;
import data.type.Tuple;
import data.type.TupleComparator;
import data.type.TupleFactory;
import data.type.Value;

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
import java.sql.DriverManager;
import java.sql.ResultSet;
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
import sampling.outliers.ChaudhuriOutlierIndex;
import sampling.outliers.ExhaustiveOutlierIndex;
import sampling.outliers.GreedyOutlierIndex;
import sampling.outliers.candidates.ExhaustiveCandidates;
import sampling.outliers.candidates.FunctionWiseOutlierCandidatesAll;
import sampling.outliers.candidates.HeuristicOutlierCandidates;
import sampling.outliers.candidates.OutlierCandidates;
import sampling.outliers.candidates.ProdVarHeuristicFunction;
import sampling.outliers.measures.MinimizationGoal;
import sampling.outliers.measures.ProdOfVariances;
import sampling.reservoir.RandomPairingSample;
import sampling.reservoir.Reservoir;
import sampling.sequential.SequentialSample;

/**
 * A {@link EvaluationTUI Test} program used for evaluation of {@link GreedyOutlierIndex}es. <br>
 * <br>
 * In the command line, a test number has to be entered, indicating which test should be run. <br>
 * <br>
 * Following tests can be run:
 * <ul>
 * 	   <li> 0: Generates random samples for two different distributions (both- and
 * 	   	    right-skewed)
 * 	   <li> 1: Compares greedy and exhaustive outlier indexes concerning running times and quality
 *     <li> 6: Estimate variance of Outlier Indexing when outliers are selected for each group
 *          (analytical approach)
 *     <li> 61: Estimate sum of Outlier Indexing when outliers are selected for each group
 *          (empirical approach)
 *     <li> 7: Compares the difference of SRSWOR and Outlier Indexing for GROUP BY queries
 *     <li> 8: Compares results and runtimes of different approaches of outlier computation
 * </ul>
 *
 */

public class Comad06Evaluation extends EvaluationTUI { 
	
	// ########################
	// # constants definition #
	// ########################
	
	/** Delimiter used to separate results */
	private static final String			DEL="\t";
	
	/** If true, only original text is displayed (no decoration) */
	private static final boolean		VERBATIM = true;
	
	/** ID of the right-skewed generated table */
	private static final String			RIGHT_SKEWED_TABLE = "r";
	
	/** ID of the both-skewed generated table */
	private static final String			BOTH_SKEWED_TABLE = "b";
	
	/** Server name used in all DB queries */
	private static final String			SERVER="203.0.113.10";
	
	/** Port number */
	private static final int				PORT=50000;
	
	/** Name of the database that should be queried */
	private static final String			DBNAME="dwh";
	
	/** Username used for database access */
	private static final String			USER="db2inst1";
	
	/** Password used for database access */
	private static final String			PASSWORD="<password>";
	
	// #####################
	// # variable fields   #
	// #####################
	
	/** A random number generation used for shuffling, etc. */
	private MyRandom					random;
	
	// ########################
	// # constructor          #
	// ########################
	
	/**
	 * Creates a new instance of Comad06Evaluation
	 */
	public Comad06Evaluation() {
		super( 1 );
		// This generator is used both by shuffle and, through its Mersenne Twister, by the
		// StudentT draws in generateDistributions.
		random = new MyRandom();
	}
	
	// ########################
	// # method declarations  #
	// ########################
	
	/**
	 * runs the different tests defined in this class. <br>
	 * 
	 * @param testNo index number of the test that should be run. If no test has this
	 *               number, no test is run.
	 */
	@Override
	public void runTest(int testNo) {
		
		// Test numbers that are not listed run nothing, but "# finished" is still printed.
		switch (testNo) {
			case  0 : generateDistributions();
			          break;
			case  1 : compareGreedyExhaustive();
			          break;
			case  6 : computeOutlierErrorDWH_Groupwise();
			          break;
			case  7 : computeOutlierErrorDWH_ALL();
			          break;
			case  8 : compareApproaches();
			          break;
			case 61 : computeOutlierErrorDWH_GroupwiseEmp();
			          break;
			default : 
		}
		System.out.println("# finished");
	}
	
	/**
	 * Converts a {@link List} of doubles to a {@link List} of {@link Tuple}
	 * 
	 * @param data1 a {@link List} of data values
	 * @return a {@link List} of tuples, where each tuple contains the index (integer) and the value (double)
	 */
	private static List<Tuple> convert(List<Double> data1) {
		
		List<Tuple> result = new ArrayList<Tuple>(data1.size());
		for (int i=0; i<data1.size(); i++) {
			double value = data1.get(i);
			// Column 0 holds the list position and column 1 the value, which is why
			// ColumnValueFunction(1) reads the value.
			Tuple t = TupleFactory.getFixedSchemaTuple(
					new IntegerValue(i),
					new DoubleValue(value) );
			result.add(t);
		}
		return result;
	}
	
	/**
	 * Computes {@link Totals} for each function over all tuples
	 * 
	 * @param tuples a {@link List} of input {@link Tuple}s
	 * @param functions functions for which the totals are computed
	 * @return a {@link List} of {@link Totals}, one per function
	 */
	private List<Totals> getTotals(List<Tuple> tuples, List<NumericFunction> functions) {
		
		// One Totals per function; each tuple is added to every Totals in a single pass over the
		// data.
		List<Totals> totals = new Vector<Totals>(functions.size());
		for (NumericFunction f : functions)
			totals.add(new Totals(2, f));
		for (Tuple t : tuples) 
			for (Totals total : totals)
				total.add(t);
		return totals;
	}
	
	/**
	 * Computes {@link HeuristicOutlierCandidates} with the {@link ProdVarHeuristicFunction}.
	 * This method is used for the greedy approach.
	 * 
	 * @param tuples a {@link List} of input {@link Tuple}s
	 * @return {@link HeuristicOutlierCandidates} having added all of the input tuples
	 */
	private OutlierCandidates computeProdVarHeuristicCandidates(List<Tuple> tuples, 
			List<NumericFunction> functions, int targetSize, boolean returnAll, List<Totals> totals) {

		Timer timer = new Timer();
		
		System.out.print("# Computing prodVar-heuristic candidates (returnAll="+returnAll+")... " );
		timer.start();
		// The anonymous subclass negates the prodVar heuristic score, which reverses the order in
		// which HeuristicOutlierCandidates ranks tuples.
		ProdVarHeuristicFunction heuristicFunction = 
			new ProdVarHeuristicFunction(totals) {
				@Override
				public Double compute(Tuple t) {
					return -super.compute(t); 
				}
			};
		OutlierCandidates candidates = 
				new HeuristicOutlierCandidates(functions, heuristicFunction, targetSize-1, returnAll);
		candidates.addAll(tuples);
		timer.stop();
		System.out.println( timer );
		
		return candidates;
	}
	
	/**
	 * Computes a {@link GreedyOutlierIndex} from an {@link OutlierCandidates} object
	 * and a {@link MinimizationGoal}
	 * 
	 * @param candidates {@link OutlierCandidates} object, for which a {@link GreedyOutlierIndex}
	 *                   should be created.
	 * @param goal {@link MinimizationGoal} object, for which the optimizing outliers are computed
	 * @return a {@link GreedyOutlierIndex}
	 */
	private GreedyOutlierIndex createGreedyOutlierIndex(OutlierCandidates candidates, 
			int targetSize, MinimizationGoal goal) {
		
		Timer timer = new Timer();
		
		System.out.print("# Computing greedy outliers ... " );
		timer.start();
		GreedyOutlierIndex oi = 
				new GreedyOutlierIndex(candidates, goal, targetSize);
		timer.stop();
		System.out.println( timer );
		
		return oi;
	}
	
	/**
	 * Computes an {@link ExhaustiveOutlierIndex} from an {@link OutlierCandidates} object
	 * and a {@link MinimizationGoal}
	 * 
	 * @param candidates {@link OutlierCandidates} object, for which a {@link ExhaustiveOutlierIndex}
	 *                   should be created.
	 * @param goal {@link MinimizationGoal} object, for which the optimizing outliers are computed
	 * @return a {@link ExhaustiveOutlierIndex}
	 */
	private ExhaustiveOutlierIndex createExhaustiveOutlierIndex(OutlierCandidates candidates, 
			int targetSize, MinimizationGoal goal) {
		
		Timer timer = new Timer();
		
		System.out.print("# Computing exhaustive outliers ... " );
		timer.start();
		ExhaustiveOutlierIndex oi = 
				new ExhaustiveOutlierIndex(candidates, goal, targetSize);
		timer.stop();
		System.out.println( timer );
		
		return oi;
	}
	
	/**
	 * Persists a single column of data
	 * 
	 * @param data a {@link List} of double values
	 */
	private void materialize(List<Double> data, String fileName) {
		
		// Values are written as raw doubles in big-endian order, the layout loadData reads back.
		File f = new File("./" + fileName + ".dat");
		FileOutputStream fout;
		try {
			fout = new FileOutputStream(f);
			DataOutputStream dout = new DataOutputStream(fout);
			for (Double d : data)
				dout.writeDouble(d.doubleValue());
			dout.close();
			fout.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Loads data from a binary file into a double {@link List}
	 * 
	 * @param fileName Name of the file that should be loaded
	 * @return a {@link List} of loaded {@link Double} values
	 */
	private static List<Double> loadData(String fileName) {
		
		List<Double> result = null;
		File f = new File("./" + fileName + ".dat");
		if (f.exists()) {
			// Each value occupies 8 bytes. A trailing partial value in the file is ignored, and a
			// missing file gives null rather than an empty list.
			int bytes = Double.SIZE / Byte.SIZE;
			int noValues = (int) (f.length() / bytes);
			result = new ArrayList<Double>(noValues);
			FileInputStream fout;
			try {
				fout = new FileInputStream(f);
				DataInputStream dout = new DataInputStream(fout);
				
				for (int i=0; i<noValues; i++)
					result.add(new Double(dout.readDouble()));
				
				dout.close();
				fout.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Converts two {@link List}s of doubles to a {@link List} of {@link Tuple}
	 * 
	 * @param data1 a {@link List} of data values
	 * @param data2 a second {@link List} of data values
	 * @return a {@link List} of tuples, where each tuple contains the index (integer) and two values (double)
	 */
	private static List<Tuple> convert(List<Double> data1, List<Double> data2) {
		
		// data2 must be at least as long as data1, because both are indexed by positions of data1.
		List<Tuple> result = new ArrayList<Tuple>(data1.size());
		for (int i=0; i<data1.size(); i++) {
			double v1 = data1.get(i);
			double v2 = data2.get(i);
			Tuple t = TupleFactory.getFixedSchemaTuple(
					new IntegerValue(i),
					new DoubleValue(v1),
					new DoubleValue(v2) );
			result.add(t);
		}
		return result;
	}
	
	/**
	 * Shuffles at an input {@link List} of {@link Double}s a random 
	 * sample of size <code>fraction*input.size</code>
	 * 
	 * @param data input data
	 * @param fraction Percentage of elements that are shuffled
	 * @return Shuffled {@link List}
	 */
	public List<Double> shuffle(List<Double> data, double fraction) {
		
		// fraction must lie in [0, 1]; otherwise the value count computed below could exceed the
		// list size or be negative.
		if ((fraction < 0) || (fraction > 1))
			throw new IllegalArgumentException();
		
		int size = data.size();
		// Works on a copy; the input list is left unchanged.
		List<Double> result = new ArrayList<Double>(size);
		result.addAll(data);
		
		// Only noRandom positions take part in the shuffle. For example, size 10 and fraction 0.3
		// give 3 positions. Their values are permuted among those 3 positions, and the other 7
		// stay where they were.
		int noRandom = (int) (fraction * size);
		int currentIndex = 0;
		
		List<Integer> indexes = new ArrayList<Integer>(noRandom);
		List<Double> shuffledData = new ArrayList<Double>(noRandom);
		while (indexes.size() < noRandom) {
			// skipD receives the number of positions still left and the number of picks still
			// needed. Indexes are therefore chosen in increasing order without repeats, and the
			// loop ends after exactly noRandom picks.
			currentIndex += SequentialSample.skipD(random, size-currentIndex, noRandom-indexes.size());
			indexes.add(currentIndex);
			shuffledData.add(data.get(currentIndex));
			// Moves past the chosen index so the next skip is counted from the following position.
			currentIndex++;
		}
		
		Collections.shuffle(shuffledData, random);
		
		for (int i=0; i<noRandom; i++)
			result.set(indexes.get(i), shuffledData.get(i));
		
		return result;
	}
	
	/**
	 * Generates a both-skewed and a right-skewed distribution
	 */
	private void generateDistributions() {
		
		int SIZE = 100;
		
		System.out.println("# Test 0: Comad06Evaluation.generateDistributions()"); 
		System.out.println("# Generates values of various distributions"); 
		System.out.println("# ");
		System.out.println("# dataset size = " + SIZE);
		
		// The first StudentT argument is the degrees of freedom. With 1, the tails are heavy
		// enough that the variance changes widely between draws, so the loop may repeat many
		// times.
		StudentT studentT = new StudentT(1, random.getMersenneTwister());
		
		// both-skewed distribution (single T distribution)
		System.out.print("# Generating both-skewed distribution");
		List<Double> population = new ArrayList<Double>(SIZE);
		List<Tuple> tuples;
		Totals t;
		double value;
		do {
			population.clear();
			System.out.print("+");
			for (int i=0; i<SIZE; i++) {
				value = studentT.nextDouble() ;
				population.add(value/5e0);
			}
			
			//generate tuples
			tuples = convert(population);
			
			//compute variance
			t = new Totals(2, new ColumnValueFunction(1));
			t.addAll(tuples);
		//repeat until the variance lies within (15000, 25000)
		} while (!(t.getVariance() > 15000) || !(t.getVariance() < 25000));
		normalize(population);
		materialize(population, BOTH_SKEWED_TABLE);
		System.out.println();
		
		// right-skewed distribution (non-negative values of a T distribution)
		System.out.print("# Generating right-skewed distribution");
		
		Totals t1;
		do {
			population.clear();
			System.out.print("+");
			for (int i=0; i<SIZE; i++) {
				value = studentT.nextDouble();
				do {
					value = studentT.nextDouble(); 
				} while (value < 0);
				population.add(value/4e0);
			}
			
			//generate tuples
			tuples = convert(population);
			
			//compute variance
			t1 = new Totals(2, new ColumnValueFunction(1));
			t1.addAll(tuples);
		//repeat until the variance lies within (15000, 25000)
		} while (!(t1.getVariance() > 15000) || !(t1.getVariance() < 25000));
		// normalize sorts the values in place. The right-skewed data is therefore fully shuffled
		// afterwards, while the both-skewed data is written in sorted order.
		normalize(population);
		population = shuffle(population, 1.0);
		
		materialize(population, RIGHT_SKEWED_TABLE);
		System.out.println();
		
	}
	
	/**
	 * Sorts the values and normalizes them to [-1, 1]
	 * @param population values to normalize
	 */
	private void normalize(List<Double> population) {
		
		// Sorts in place, so the first and last elements are the minimum and maximum. An empty
		// list fails at get(0).
		Collections.sort(population);
		double minValue = population.get(0);
		double maxValue = population.get(population.size()-1);
		// Dividing by the larger magnitude maps the more extreme end to exactly -1 or 1 and keeps
		// the signs. For example, min -2 and max 8 give scale 8 and a range of [-0.25, 1].
		double scale = Math.max( Math.abs(minValue), Math.abs(maxValue) );
		
		double value;
		for (int i=0; i<population.size(); i++) {
			value = population.get(i);
			value = value / scale;
			population.set(i, value);
		}
	}
	
	/**
	 * Test 1
	 * 
	 * Compares results and runtimes of greedy and exhaustive outlier computation
	 */
	private void compareGreedyExhaustive() {
		
		System.out.println("# Test 1: Comad06Evaluation.compareGreedyExhaustive()");
		System.out.println("# Compares runtimes and result of greedy and exhaustive outliers");
		System.out.println("# ");
		
		// ##########################
		// # parameter declarations #
		// ##########################
		
		boolean returnAll = false;
		MinimizationGoal goal = new ProdOfVariances();
		Timer timer = new Timer();
		
		// ########################
		// # functions definition #
		// ########################
		
		List<NumericFunction> functions = new ArrayList<NumericFunction>(2);
		// Column 0 of the tuples is the row number; the two datasets are columns 1 and 2.
		functions.add( new ColumnValueFunction(1) );	
		functions.add( new ColumnValueFunction(2) );
		
	
		// ##########################################
		// # data generation and variance estimaion #
		// ##########################################
		
		List<Tuple> tuples = convert(loadData(RIGHT_SKEWED_TABLE), loadData(BOTH_SKEWED_TABLE));
		List<Totals> totals = getTotals(tuples, functions);
		
		System.out.println("# approach\ttargetSize\ttime\tnoOutliers\toptMeasure" +
				"\toptEstVarCol1\toptEstVarCol2");
		
		for (int loop = 0; loop<1; loop++) {
			for (int targetSize = 2; targetSize < 51; targetSize++) {
				
				//compute outliers
				OutlierCandidates candidates = computeProdVarHeuristicCandidates(tuples, functions, 
						targetSize, returnAll, GreedyOutlierIndex.cloneTotals(totals));
				timer.start();
				GreedyOutlierIndex goi = createGreedyOutlierIndex(candidates, targetSize, goal);
				timer.stop();
				
				//store result
				System.out.println(
						"g" + DEL + 
						targetSize + DEL + 
						timer + DEL +
						goi.getNoOptOutliers() + DEL + 
						goi.getOptMeasure() + DEL + 
						goi.getOptEstVariance(0) + DEL + 
						goi.getOptEstVariance(1) );
				// The "s" row is the baseline before outlier removal: no outliers, and -1 in the
				// time column because nothing is timed.
				System.out.println(
						"s" + DEL +
						targetSize + DEL + 
						-1 + DEL +
						0 + DEL + 
						goi.getInitialMeasure() + DEL + 
						goi.getInitialEstVariance(0) + DEL + 
						goi.getInitialEstVariance(1) );
						
			}
		}
		
		for (int loop = 0; loop<0; loop++) {
			for (int targetSize = 2; targetSize < 8; targetSize++) {
				
				//compute outliers
				OutlierCandidates candidates = new ExhaustiveCandidates(functions, tuples.size());
				candidates.addAll(tuples);
				timer.start();
				ExhaustiveOutlierIndex eoi = createExhaustiveOutlierIndex(candidates, targetSize, goal);
				timer.stop();
				
				//store result
				System.out.println(
						"e" + DEL + 
						targetSize + DEL + 
						timer + DEL +
						eoi.getNoOptOutliers() + DEL + 
						eoi.getOptMeasure() + DEL + 
						eoi.getOptEstVariance(0) + DEL + 
						eoi.getOptEstVariance(1) );
						
			}
		}
		
	}
	
	/**
	 * Test 6
	 * 
	 * Computes the estimate variance of Outlier Indexing when outliers are selected
	 * for each group
	 */
	private void computeOutlierErrorDWH_Groupwise() {
		Connection conn = null;
	
		Timer timer = new Timer();
		try {
			
			//parameter
			String sampleSizeSuffix = "01";
			double sf = 0.1;
			
			// Sets the driver and database URL
			String driverName = "org.apache.derby.jdbc.EmbeddedDriver";
			String url = "jdbc:derby:/home/evaluser/projects/derby-demo/build/dwh";		
		
			Class.forName(driverName); 
	        conn = DriverManager.getConnection(url);
	        
	        //select statement
	        Statement select = conn.createStatement();
	        
			System.out.println("# Test 6: Comad06Evaluation.computeOutlierErrorDWH_Groupwise()"); 
			System.out.println("# Computes the estimate variance of Outlier Indexing when outliers are selected for each group (analytically)"); 
			System.out.println("# database: " + url);
			System.out.println("# "); 
			System.out.println("# GroupID\tcolumn\tcount\tvariance\testVarSF" + sf);
			
			// Groups 1 to 47 each have a population table P<i> and an outlier table
			// S<i>_<suffix>_O.
			for (int i=1; i<48; i++) {

				String curTable = "P" + i;
				String table = "S" + i + "_" + sampleSizeSuffix + "_O";
				
				//load outliers
				System.out.print("# load outliers...");
				timer.start();
				List<Tuple> outliers = loadDataDWH(select, table);
				timer.stop();
				System.out.println(timer);
				
				System.out.println("# no outliers: " + outliers.size());
				
				//load population
				System.out.print("# load population...");
				timer.start();
				List<Tuple> population = loadDataDWH(select, curTable);
				timer.stop();
				System.out.println(timer);
				
				// The period ID is read from the first population row, so each population table
				// must contain at least one row.
				Long curPeriodID = population.get(0).getValue(0).getLong();
				
				//remove outlier
				System.out.print("# remove outliers...");
				timer.start();
				// Outliers are removed from the population before the variance is computed, so the
				// variance covers only the part that would be sampled.
				Reservoir reservoir = new Reservoir(population.size());
				reservoir.addAll(population);
				for (Tuple o : outliers)
					reservoir.remove(o);
				timer.stop();
				System.out.println(timer);
	
				population.clear();
				for (Tuple t : reservoir) 
					population.add(t);
				
				// The sample size is the row count of the matching sample table, with the same
				// non-null filter applied as when loading.
				String query = "SELECT count(*)" +
		       		"FROM derby.S" + i + "_" + sampleSizeSuffix + " " +
		       		"WHERE PD_PRICE_UNITS_EUR is not null " +
		       		"AND PD_STOCK_OLD_UNITS is not null " +
		       		"AND PD_PURCHASE_UNITS is not null " +
		       		"AND PD_SALES_UNITS is not null" ;
			
				ResultSet rs = select.executeQuery(query); 
				
				rs.next();
				int sampleSize = rs.getInt( 1 );
				
				// j runs over columns 1 to 4, which are the four measure columns of the loaded
				// tuples.
				for (int j = 1; j<5; j++) {
					
					Totals total = new Totals( 2, j );
					total.addAll( population );
					System.out.println(curPeriodID + DEL + j + DEL + total.getCount() + 
							DEL + total.getVariance() + DEL + total.getSUMEstimateVariance(sampleSize));
					
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Loads records of a table from a DWH and returns them as a {@link List Java List}
	 * of {@link Tuple}s. 
	 * 
	 * @param select statement used to execute the query
	 * @param table name of the table that should be loaded
	 * @return {@link List} of {@link Tuple}s produced from the query results, or null on error
	 */
	private List<Tuple> loadDataDWH(Statement select, String table) {
		
		// Only rows with all four measures present are loaded. Tuple layout: column 0 is PERIOD_ID
		// as a long, column 1 is the price as a double, and columns 2 to 7 are ints (the three
		// unit measures, then ITEM_ID, PROJECT_ID, OUTLET_ID).
		String query = "SELECT PERIOD_ID, PD_PRICE_UNITS_EUR, PD_STOCK_OLD_UNITS, PD_PURCHASE_UNITS, PD_SALES_UNITS, " +
			"ITEM_ID, PROJECT_ID, OUTLET_ID " +
       		"FROM derby." + table + " " +
       		"WHERE PD_PRICE_UNITS_EUR is not null " +
       		"AND PD_STOCK_OLD_UNITS is not null " +
       		"AND PD_PURCHASE_UNITS is not null " +
       		"AND PD_SALES_UNITS is not null" ;
		
		try{

			ResultSet rs = select.executeQuery(query);
			List<Tuple> tuples = new ArrayList<Tuple>();

			// Scrolls through the resultset and converts each row to a tuple
			while(rs.next()) {
 				List<Value> tupleValues = new ArrayList<Value>(8);
				tupleValues.add(new LongValue(rs.getLong(1)));
				tupleValues.add(new DoubleValue(rs.getDouble(2)));
				for (int i=3; i<9; i++)
					tupleValues.add(new IntegerValue(rs.getInt(i)));
				
				tuples.add( TupleFactory.getFixedSchemaTuple(tupleValues) );
	        }
			return tuples;
		} catch (Exception e) { 
			e.printStackTrace();
		}
		   
		// Reached only after an exception; callers receive null instead of a list.
		return null;
		
	}
	
	/**
	 * Test 6b
	 * 
	 * Computes estimated sums of Outlier Indexing when outliers are selected
	 * for each group (empirically)
	 */
	private void computeOutlierErrorDWH_GroupwiseEmp() {
		Connection conn = null;

		Timer timer = new Timer();
		try {

			//parameter
			String sampleSizeSuffix = "01";
			int noLoops = 50;
			double sf = 0.1;
			
			// Sets the driver and database URL
			String driverName = "org.apache.derby.jdbc.EmbeddedDriver";
			String url = "jdbc:derby:/home/evaluser/projects/derby-demo/build/dwh";		
		
			Class.forName(driverName); 
	        conn = DriverManager.getConnection(url);
	        
	        //select statement
	        Statement select = conn.createStatement();
	        
			System.out.println("# Test 6b: Comad06Evaluation.computeOutlierErrorDWH_GroupwiseEmp()"); 
			System.out.println("# Computes the estimate variance of Outlier Indexing when outliers are selected for each group (empirically)"); 
			System.out.println("# database: " + url);
			System.out.println("# number of loops: " + noLoops);
			System.out.println("# sampling fraction: " + sf);
			
			System.out.println("# "); 
			System.out.println("# GroupID\tcolumn\tSUM(estimated)");
			
			for (int i=1; i<48; i++) {

				String curTable = "P" + i;
				String table = "S" + i + "_" + sampleSizeSuffix + "_O";
				
				//load outliers
				System.out.print("# load outliers...");
				timer.start();
				List<Tuple> outliers = loadDataDWH(select, table);
				timer.stop();
				System.out.println(timer);
				
				System.out.println("# no outliers: " + outliers.size());
				
				//load population
				System.out.print("# load population...");
				timer.start();
				List<Tuple> population = loadDataDWH(select, curTable);
				timer.stop();
				System.out.println(timer);
				
				Long curPeriodID = population.get(0).getValue(0).getLong();
				
				//remove outlier
				System.out.print("# remove outliers...");
				timer.start();
				Reservoir reservoir = new Reservoir(population.size());
				reservoir.addAll(population);
				for (Tuple o : outliers)
					reservoir.remove(o);
				timer.stop();
				System.out.println(timer);
	
				population.clear();
				for (Tuple t : reservoir) 
					population.add(t);
				
				String query = "SELECT count(*)" +
		       		"FROM derby.S" + i + "_" + sampleSizeSuffix + " " +
		       		"WHERE PD_PRICE_UNITS_EUR is not null " +
		       		"AND PD_STOCK_OLD_UNITS is not null " +
		       		"AND PD_PURCHASE_UNITS is not null " +
		       		"AND PD_SALES_UNITS is not null" ;
			
				ResultSet rs = select.executeQuery(query); 
				
				rs.next();
				int sampleSize = rs.getInt( 1 );
				
				//for each sample
				for (int loop=0; loop<noLoops; loop++) {
					
					// A fresh sample of sampleSize is drawn from the non-outlier population in
					// each loop, giving noLoops independent estimates per group.
					Sample sample = new SequentialSample(population.size(), sampleSize);
					sample.addAll( population );
					
					for (int j = 1; j<5; j++) {
						
						NumericFunction f = new ColumnValueFunction(j);
						// The estimate for the non-outlier part plus the exact sum over the
						// outliers gives the estimate for the whole group.
						double sum = sample.estimateSum( f );
						for (Tuple t : outliers)
							sum += f.compute(t);
						System.out.println(
								curPeriodID + DEL + 
								(j-1 ) + DEL + 
								sum);
						
					}
					
				}

			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Test 7 <br>
	 * 
	 * Computes the impact of group-bys on sampling and OI
	 */
	private void computeOutlierErrorDWH_ALL() {

		// ##########################
		// # parameter declarations #
		// ##########################
		
		int targetSize = 440581;
		double sampingFraction = 0.1;
		boolean returnAll = false;
		// Names are indexed by tuple column position, following the SELECT order of
		// loadAllDataDWH: column 0 is PERIOD_ID and columns 1 to 4 are the four measures.
		String[] aggrColumnNames = new String[]{"PERIOD_ID", "PD_PRICE_UNITS_EUR", "PD_STOCK_OLD_UNITS", 
				"PD_PURCHASE_UNITS", "PD_SALES_UNITS"};
		int groupingColumn = 0;
		int[] aggrColumns = new int[]{1,2,3,4};
		int iterations = 50;
		boolean runLocal = false;
		
		System.out.println("# Test 7: Comad06Evaluation.computeOutlierErrorDWH_ALL()"); 
		System.out.println("# Computes the impact of group-by's"); 
		System.out.println("# "); 
		System.out.println("# targetSize = " + targetSize);
		System.out.println("# iterations = " + iterations);
		System.out.println("# measure    = REL");
		System.out.println("# runLocal   = " + runLocal);
		System.out.println("#");
	
		//other declarations
		Timer timer = new Timer();
		double scaling;
		//Results
		GreedyOutlierIndex oi = null;
		
		// #######################################
		// # get original result from warehouse  #
		// #######################################
		List<Tuple> aggrResultOrig;
		
		System.out.print("# get original result ..." );
		timer.start();
		aggrResultOrig = loadGroupByDWHData(runLocal);
		timer.stop();
		System.out.println(timer);
		
		// ##############################
		// # load data from warehouse   #
		// ##############################
		
		System.out.print("# load data ..." );
		timer.start();
		List<Tuple> tuples = loadAllDataDWH(runLocal);
		timer.stop();
		System.out.println(timer);
		
		// ########################
		// # functions definition #
		// ########################
		
		List<NumericFunction> functions = new Vector<NumericFunction>(aggrColumns.length);
		for (int aggrCol: aggrColumns) 
			functions.add( new ColumnValueFunction(aggrCol) );	
		
		// ######################
		// # outlier indexing   #
		// ######################
		
		List<Totals> totals = getTotals(tuples, functions);
		MinimizationGoal goal = new ProdOfVariances();
		
		OutlierCandidates candidates = computeProdVarHeuristicCandidates(tuples, functions, targetSize, 
				returnAll, GreedyOutlierIndex.cloneTotals(totals));
		oi = createGreedyOutlierIndex(candidates, targetSize, goal);
		System.out.println("# number of outliers: " + oi.getNoOptOutliers());
		
		System.out.print("# sort outliers ...");
		timer.start();
		List<Tuple> outliers = new ArrayList<Tuple>(oi.getNoOptOutliers());
		outliers.addAll( oi.getOutliers() );
		// The merging aggregateSUM needs outliers ordered by the grouping column, the same order
		// as the sample list.
		Collections.sort(outliers, new TupleComparator(new int[] {groupingColumn}));
		timer.stop();
		System.out.println(timer);
		
		//for each iteration
		for (int iteration = 0; iteration < iterations; iteration++) {

			System.out.print("# create sample ...");
			timer.start();
			Sample sample = new SequentialSample(tuples.size(), targetSize);
			sample.addAll(tuples);

			timer.stop();
			System.out.println(timer);

			// ##############################
			// # SQL query on sample	    #
			// ##############################
			
			System.out.print("# answer aggregate from sample ..." );
			timer.start();
			List<Tuple> sampleList = getOrderedListOfTuples(sample, groupingColumn);
			scaling = ((double)tuples.size()) / targetSize;
			List<Tuple> aggrResultSRS = 
				aggregateSUM(sampleList, groupingColumn, aggrColumns, scaling );
			timer.stop();
			System.out.println(timer);

			// ##########################
			// # remove outliers        #
			// ##########################
			
			System.out.print("# remove outliers from sample...");
			timer.start();
			// Tuples of the sample that are also outliers are dropped, so they are not counted
			// twice once the exact outlier sums are added.
			Reservoir reservoir = new Reservoir(targetSize);
			reservoir.addAll( sample.getSample() );
			for (Tuple t : outliers)
				reservoir.remove( t );
			timer.stop();
			System.out.println(timer);
			
			// #######################
			// # subsample           #
			// #######################
			System.out.print("# subsample...");
			timer.start();
			// The sample and the outlier index share the same budget. Removing outliers leaves
			// room for targetSize minus the number of outliers sampled tuples.
			int subSampleSize = targetSize-oi.getNoOptOutliers();
			sample = new RandomPairingSample( subSampleSize );
			sample.addAll( reservoir );
			sampleList = getOrderedListOfTuples(sample, groupingColumn);
			timer.stop();
			System.out.println(timer);
			
			// ##################################
			// # SQL query on sample & outliers #
			// ##################################
			System.out.print("# answer aggregate from sample and outliers ..." );
			timer.start();
			// Non-outlier rows are scaled up to the non-outlier population. For example, 1,000,000
			// rows, targetSize 100,000 and 10,000 outliers give a subsample of 90,000 and scaling
			// 990,000 / 90,000 = 11.
			scaling = ((double)(tuples.size()-oi.getNoOptOutliers())) / subSampleSize;
			List<Tuple> aggrResultMCOI = 
				aggregateSUM(sampleList, outliers, groupingColumn, aggrColumns, scaling);
			timer.stop();
			System.out.println(timer);
			
			// ###############
			// # output      #
			// ###############
			System.out.print("# " + aggrColumnNames[groupingColumn] );
			for (int aggrCol : aggrColumns)
				System.out.print(
						DEL + aggrColumnNames[aggrCol] + 
						DEL + aggrColumnNames[aggrCol] + "_sample" +
						DEL + aggrColumnNames[aggrCol] + "_outlier");
			System.out.println();
			
			int idxSRS = 0, idxMCOI = 0;
			int lostGroupsSRS = 0, lostGroupsMCOI = 0;
			Tuple tupleSRS, tupleMCOI;
			
			// aggrResultOrig is ordered by PERIOD_ID, and both estimates come out sorted by the
			// same column. Each index therefore only moves forward, on an exact match. A group
			// missing from an estimate is counted as lost and its index stays put.
			for (Tuple t : aggrResultOrig) {
					
				double curGroupValue = t.getValue(groupingColumn).getDouble();
				
				//SRS
				if ( ( idxSRS < aggrResultSRS.size() ) && 
						( curGroupValue == aggrResultSRS.get(idxSRS).getValue(groupingColumn).getDouble() ) ) {
					tupleSRS = aggrResultSRS.get(idxSRS);
					idxSRS++;
					System.out.print("SRS\t" + curGroupValue);
					for (int aggrCol : aggrColumns)
						System.out.print(DEL + t.getValue(aggrCol).getDouble() +
							DEL + tupleSRS.getValue(aggrCol).getDouble());
					System.out.println();
				} else
					lostGroupsSRS++;
	
				//MCOI
				if ( ( idxMCOI < aggrResultMCOI.size() ) && 
						( curGroupValue == aggrResultMCOI.get(idxMCOI).getValue(groupingColumn).getDouble() ) ) {
					tupleMCOI = aggrResultMCOI.get(idxMCOI);
					idxMCOI++;
					System.out.print("REL\t" + curGroupValue);
					for (int aggrCol : aggrColumns)
						System.out.print(DEL + t.getValue(aggrCol).getDouble() +
							DEL + tupleMCOI.getValue(aggrCol).getDouble());
					System.out.println();
				} else
					lostGroupsMCOI++;
				
			}
			
			System.out.println("# lost groups using sample only: " + lostGroupsSRS);
			System.out.println("# lost groups using sample and outliers: " + lostGroupsMCOI);
			
		}
		
	}
	
	/**
	 * Loads records from the COMAD'06 data warehouse and returns them as a {@link List Java List}
	 * of {@link Tuple}s. 
	 * 
	 * @return {@link List} of all records in the retail warehouse
	 */
	private List<Tuple> loadAllDataDWH(boolean runLocal) {
		
		String server="localhost";
		int port=50013;
		String dbName="dwh";
		String user="db2inst1";
		String password="<password>";
		
		String query = "SELECT PERIOD_ID, PD_PRICE_UNITS_EUR, PD_STOCK_OLD_UNITS, PD_PURCHASE_UNITS, PD_SALES_UNITS, " +
			"ITEM_ID, PROJECT_ID, OUTLET_ID " +
       		"FROM fact " +
       		"WHERE PD_PRICE_UNITS_EUR is not null " +
       		"AND PD_STOCK_OLD_UNITS is not null " +
       		"AND PD_PURCHASE_UNITS is not null " +
       		"AND PD_SALES_UNITS is not null" ;
		List<Tuple> result = new ArrayList<Tuple>(4383694);
		try {
			DB2Iterator db;
			// runLocal only selects which connection parameters are used; the query is the same
			// either way.
			if (runLocal)
				db = new DB2Iterator(server, port, dbName, user, password, query);
			else
				db = new DB2Iterator(SERVER, PORT, DBNAME, USER, PASSWORD, query );
			
			while (db.hasNext())
				result.add( db.next() );
			
			db.close();
			
		} catch (ClassNotFoundException e) {
			// Errors are only printed. The caller then gets whatever rows were read before the
			// failure, possibly none.
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Loads the SUM aggregates per period from the COMAD'06 data warehouse and returns them
	 * as a {@link List Java List} of {@link Tuple}s. 
	 * 
	 * @return {@link List} of aggregated records, ordered by PERIOD_ID
	 */
	private List<Tuple> loadGroupByDWHData(boolean runLocal) {
		
		String server="localhost";
		int port=50013;
		String dbName="dwh";
		String user="db2inst1";
		String password="<password>";
		
		// ORDER BY PERIOD_ID is required by the forward-only matching of groups in Test 7.
		String query = "SELECT PERIOD_ID, " +
			"SUM(PD_PRICE_UNITS_EUR), SUM(PD_STOCK_OLD_UNITS), " +
			"SUM(PD_PURCHASE_UNITS), SUM(PD_SALES_UNITS) " +
       		"FROM fact " +
       		"WHERE PD_PRICE_UNITS_EUR is not null " +
       		"AND PD_STOCK_OLD_UNITS is not null " +
       		"AND PD_PURCHASE_UNITS is not null " +
       		"AND PD_SALES_UNITS is not null " +
       		"GROUP BY PERIOD_ID " +
       		"ORDER BY PERIOD_ID";
		List<Tuple> result = new ArrayList<Tuple>(47);
		try {
			DB2Iterator db;
			if (runLocal)
				db = new DB2Iterator(server, port, dbName, user, password, query);
			else
				db = new DB2Iterator(SERVER, PORT, DBNAME, USER, PASSWORD, query );
			
			while (db.hasNext())
				result.add( db.next() );
			
			db.close();
			
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Converts a {@link Sample} to a {@link List} of {@link Tuple}s, ordered by a given column
	 * 
	 * @param rs {@link Sample}
	 * @param orderColumn number of the column by which the list is ordered
	 * @return {@link List} of {@link Tuple}s containing all tuples from the {@link Sample},
	 *         ordered by <code>orderColumn</code>
	 */
	private List<Tuple> getOrderedListOfTuples(Sample rs, int orderColumn) {
		
		TupleIterator it = rs.getIterator();
		List<Tuple> sample = new ArrayList<Tuple>(rs.size());
		while (it.hasNext())
			sample.add( it.next() );
		
		Collections.sort(sample, new TupleComparator( new int[] {orderColumn} ));
		
		return sample;
	}
	
	/**
	 * Aggregates with SUM a sorted {@link List} of {@link Tuple}s
	 * @param tuples {@link List} of {@link Tuple}s
	 * @param groupingColumn number of the column according to which tuples should be grouped
	 * @param aggrColumns numbers of the columns for which the aggregates should be computed
	 * @param scalingFactor factor by which the result should be scaled 
	 * @return Aggregates result (grouped by <code>groupingColumn</code> and aggregate values
	 *         in columns in <code>aggrColumns</code>
	 */
	private List<Tuple> aggregateSUM(List<Tuple> tuples, int groupingColumn, int[] aggrColumns, 
			double scalingFactor) {
		
		// Input must be non-empty and sorted by groupingColumn, because a group is closed as soon
		// as the group value changes. Unsorted input would split one group into several rows.
		List<Tuple> aggrTuples = new ArrayList<Tuple>();
		
		// Each group row starts as a clone of its first tuple, so columns outside aggrColumns keep
		// that tuple's values.
		Tuple aggrTuple = tuples.get(0).clone();
		double groupValue = aggrTuple.getValue(groupingColumn).getDouble();
		for (int i=1; i<tuples.size(); i++) {
			
			Tuple t = tuples.get(i);
			double curGroupValue = t.getValue(groupingColumn).getDouble();
			if (curGroupValue == groupValue) {
				
				//aggregate
				for (int j=0; j<aggrColumns.length; j++) 
					aggrTuple.setValue(aggrColumns[j], new DoubleValue( 
							aggrTuple.getValue(aggrColumns[j]).getDouble() + 
							t.getValue(aggrColumns[j]).getDouble() ));
				
			} else {
				
				//for changing value scale aggregate up and add to list
				for (int j=0; j<aggrColumns.length; j++) 
					aggrTuple.setValue(aggrColumns[j], new DoubleValue( 
							aggrTuple.getValue(aggrColumns[j]).getDouble() * scalingFactor ));
				aggrTuples.add(aggrTuple);
				
				aggrTuple = t.clone();
				groupValue = aggrTuple.getValue(groupingColumn).getDouble();
				
			}
			
		}
		
		//for changing value scale aggregate up and add to list
		for (int j=0; j<aggrColumns.length; j++) 
			aggrTuple.setValue(aggrColumns[j], new DoubleValue( 
					aggrTuple.getValue(aggrColumns[j]).getDouble() * scalingFactor ));
		aggrTuples.add(aggrTuple);
		
		return aggrTuples;
	}
	
	/**
	 * Aggregates with SUM a sorted sample and a sorted list of outliers; only the
	 * sample aggregates are scaled
	 * @param sample sorted {@link List} of sample {@link Tuple}s
	 * @param outliers sorted {@link List} of outlier {@link Tuple}s
	 * @param groupingColumn number of the column according to which tuples should be grouped
	 * @param aggrColumns numbers of the columns for which the aggregates should be computed
	 * @param scalingFactor factor by which the sample aggregates should be scaled 
	 * @return Aggregates result (grouped by <code>groupingColumn</code> and aggregate values
	 *         in columns in <code>aggrColumns</code>
	 */
	private List<Tuple> aggregateSUM(List<Tuple> sample, List<Tuple> outliers, int groupingColumn, int[] aggrColumns, 
			double scalingFactor) {
		
		// Merges two lists that must both be sorted ascending by the grouping column. A group
		// found only in the sample is scaled by scalingFactor. A group found only in the outliers
		// is added unscaled. A group found in both has only its sample part scaled before the
		// outlier part is added. For example, with scale 11, sample group 3 summing to 5 and
		// outlier group 3 summing to 40, the result for group 3 is 55 + 40 = 95.
		List<Tuple> aggrTuples = new ArrayList<Tuple>();

		Iterator<Tuple> sampleIterator = sample.iterator();
		Iterator<Tuple> outlierIterator = outliers.iterator();
		
		//merge
		if (!sampleIterator.hasNext())
			return aggregateSUM( outliers, groupingColumn, aggrColumns, 1d);
		Tuple sampleTuple = sampleIterator.next();
		if (!outlierIterator.hasNext())
			return aggregateSUM( sample, groupingColumn, aggrColumns, scalingFactor);
		Tuple outlierTuple = outlierIterator.next();
		
		Tuple aggrTuple;
		double groupValue;
		int count;
		// Loop invariant: sampleTuple and outlierTuple each hold the next unconsumed tuple of
		// their list, or null once that list is used up. The method returns only when both are
		// null.
		while (true) {
			
			//aggregate sample tuples
			if ( sampleTuple != null && ((outlierTuple == null) || 
					( sampleTuple.getValue(groupingColumn).getDouble() < 
					  outlierTuple.getValue(groupingColumn).getDouble())) ) {
				
				aggrTuple = sampleTuple.clone(); 
				groupValue = aggrTuple.getValue(groupingColumn).getDouble();
				count = 1;
				while (sampleIterator.hasNext()) {
					
					sampleTuple = sampleIterator.next();
					
					//aggregate
					if (sampleTuple.getValue(groupingColumn).getDouble() == groupValue) {
						
						//aggregate
						count++;
						for (int j=0; j<aggrColumns.length; j++) 
							aggrTuple.setValue(aggrColumns[j], new DoubleValue( 
									aggrTuple.getValue(aggrColumns[j]).getDouble() + 
									sampleTuple.getValue(aggrColumns[j]).getDouble() ));
							
					} else {
						
						//for changing value scale aggregate up and add to list
						for (int j=0; j<aggrColumns.length; j++) 
							aggrTuple.setValue(aggrColumns[j], new DoubleValue( 
									aggrTuple.getValue(aggrColumns[j]).getDouble() * scalingFactor ));
						aggrTuples.add(aggrTuple);
												
						// On a group change, sampleTuple already holds the first tuple of the next
						// group. count 0 tells the code below that the finished group is already
						// in the result.
						count = 0; //set count to 0 because tuple was already added to result
						break;
					}
					
				}
				
				//handle last tuple
				if (!sampleIterator.hasNext()) {
					if (count > 0) {
						
						//for changing value scale aggregate up and add to list
						for (int j=0; j<aggrColumns.length; j++) 
							aggrTuple.setValue(aggrColumns[j], new DoubleValue( 
									aggrTuple.getValue(aggrColumns[j]).getDouble() * scalingFactor ));
						aggrTuples.add(aggrTuple);
						sampleTuple = null;
					}
				}
					
			//aggregate outlier tuples
			} else {
				
					// Outlier groups that sort before the next sample group are added without
					// scaling, because outliers are stored exactly rather than sampled.
					while ((sampleTuple == null && outlierTuple != null) || 
							( (outlierTuple != null && sampleTuple != null) &&
						( outlierTuple.getValue(groupingColumn).getDouble() < 
						  sampleTuple.getValue(groupingColumn).getDouble())) ) {
						
						aggrTuple = outlierTuple.clone(); 
						groupValue = aggrTuple.getValue(groupingColumn).getDouble();
						count = 1;
						
						while (outlierIterator.hasNext()) {
							
							outlierTuple = outlierIterator.next();
							
							//aggregate
							if ( outlierTuple.getValue(groupingColumn).getDouble() == groupValue) {
								
								//aggregate
								count++;
								for (int j=0; j<aggrColumns.length; j++) 
									aggrTuple.setValue(aggrColumns[j], new DoubleValue( 
											aggrTuple.getValue(aggrColumns[j]).getDouble() + 
											outlierTuple.getValue(aggrColumns[j]).getDouble() ));
									
							} else {
								
								aggrTuples.add(aggrTuple);
								
								// As in the sample branch, outlierTuple now starts the next group
								// and must not be aggregated into this one.
								count = 0; //set count to 0 because tuple was already added to result
								break;
								
							}
							
						}
						
						//handle last tuple
						if (!outlierIterator.hasNext()) {
							if (count > 0) {
								aggrTuples.add(aggrTuple);
								outlierTuple = null;
							}
						}
						
				}
					
				//both tuples are not null
				if (sampleTuple != null && outlierTuple != null) {
				
					//if tuples are equal -> merge and use actual scaling factor for sample
					if ( sampleTuple.getValue(groupingColumn).getDouble() == 
						 outlierTuple.getValue(groupingColumn).getDouble()) {
							
						Tuple sampleAggrTuple = sampleTuple.clone(); 
						groupValue = sampleAggrTuple.getValue(groupingColumn).getDouble();
						int sampleCount = 1;
						while (sampleIterator.hasNext()) {
							
							sampleTuple = sampleIterator.next();
							
							//aggregate
							if (sampleTuple.getValue(groupingColumn).getDouble() == groupValue) {
								
								//aggregate
								sampleCount++;
								for (int j=0; j<aggrColumns.length; j++) 
									sampleAggrTuple.setValue(aggrColumns[j], new DoubleValue( 
											sampleAggrTuple.getValue(aggrColumns[j]).getDouble() + 
											sampleTuple.getValue(aggrColumns[j]).getDouble() ));
									
							} else {
								
								//for changing value scale aggregate up
								for (int j=0; j<aggrColumns.length; j++) 
									sampleAggrTuple.setValue(aggrColumns[j], new DoubleValue( 
											sampleAggrTuple.getValue(aggrColumns[j]).getDouble() * scalingFactor ));
															
								break;
							}
							
						}
						
						Tuple outlierAggrTuple = outlierTuple.clone(); 
						if (sampleTuple.getValue(groupingColumn).getDouble() == groupValue) {
							//sample ended inside the group: scale aggregate up, last tuple is consumed
							for (int j=0; j<aggrColumns.length; j++) 
								sampleAggrTuple.setValue(aggrColumns[j], new DoubleValue( 
										sampleAggrTuple.getValue(aggrColumns[j]).getDouble() * scalingFactor ));
							sampleTuple = null;
						}
						int outlierCount = 1;
						while (outlierIterator.hasNext()) {
							
							outlierTuple = outlierIterator.next();
							
							//aggregate
							if ( outlierTuple.getValue(groupingColumn).getDouble() == groupValue) {
								
								//aggregate
								outlierCount++;
								for (int j=0; j<aggrColumns.length; j++) 
									outlierAggrTuple.setValue(aggrColumns[j], new DoubleValue( 
											outlierAggrTuple.getValue(aggrColumns[j]).getDouble() + 
											outlierTuple.getValue(aggrColumns[j]).getDouble() ));
									
							} else 
								break;
							
						}
						
						if (outlierTuple.getValue(groupingColumn).getDouble() == groupValue)
							outlierTuple = null;
						
						//merge tuples and add to list
						Tuple mergedTuple = outlierAggrTuple.clone();
						for (int j=0; j<aggrColumns.length; j++) 
							mergedTuple.setValue(aggrColumns[j], new DoubleValue( 
									outlierAggrTuple.getValue(aggrColumns[j]).getDouble() + 
									sampleAggrTuple.getValue(aggrColumns[j]).getDouble() ));
						aggrTuples.add(mergedTuple);
						
					}
					
				}
				
				if (( outlierTuple == null  && sampleTuple == null ))
					return aggrTuples;
				
			}
			
		}
		
	}
	
	
	/**
	 * Test 8 <br>
	 * 
	 * Compares results and runtimes of different approaches of outlier computation
	 */
	private void compareApproaches() {
		
		// ##########################
		// # parameter declarations #
		// ##########################
		
		MinimizationGoal goal = new ProdOfVariances();
		Timer timer = new Timer();
		int noLoops = 1;
		
		System.out.println("# Test 8: Comad06Evaluation.compareOutlierCandidates()"); 
		System.out.println("# Compares results and runtimes of different approaches of outlier computation"); 
		System.out.println("#"); 
		System.out.println("# iterations = " + noLoops);
		System.out.println("#"); 
		
		String tableName = "B";
		
		// ##########################
		// # load generated data    #
		// ##########################
		
		System.out.print("# load data " + tableName + " ..." );
		timer.start();
		List<Tuple> tuples = loadGeneratedData(tableName);
		timer.stop();
		System.out.println(timer);
		
		// ##########################
		// # functions definition   #
		// ##########################
		
		List<NumericFunction> functions = new ArrayList<NumericFunction>(1);
		// The generated table is read with a single measure function on column 1.
		functions.add( new ColumnValueFunction(1) );
		
		// ######################
		// # outlier indexing   #
		// ######################
		
		System.out.println("# dataset\tapproach\ttargetSize\tnoOutliers\toptEstVar\tCandCompTime\tOutlierCompTime");
		
		int[] targetSizes = new int[]{25000, 50000, 75000, 100000};

		for (int targetSize : targetSizes) {
			
			//for each loop
			for (int loop = 0; loop < noLoops; loop++) {
				
				// #####################################
				// #Functionwise ALL Outlier Candidates#
				// #####################################
				
				//compute candidates
				OutlierCandidates candidatesAll = new FunctionWiseOutlierCandidatesAll(functions, targetSize);
				timer.start();
				candidatesAll.addAll(tuples);
				timer.stop();
				long timeCandidatesAll = timer.getElapsedTime();
				
				//compute outliers
				timer.start();
				ChaudhuriOutlierIndex chaudhuriOI = new ChaudhuriOutlierIndex(candidatesAll, goal, targetSize);
				timer.stop();
				long timeChaudhuriOI = timer.getElapsedTime();
				
				//store results
				System.out.println(
						tableName + DEL + 
						"chaudhuri" + DEL +
						targetSize + DEL + 
						chaudhuriOI.getNoOptOutliers() + DEL + 
						chaudhuriOI.getOptEstVariance(0) + DEL + 
						timeCandidatesAll + DEL + 
						timeChaudhuriOI);
				
				//delete objects
				candidatesAll = null;
				chaudhuriOI = null;
			
			}
		}
		
	}
	
	/**
	 * Loads records from the data warehouse and returns them as a {@link List Java List}
	 * of {@link Tuple}s. 
	 * 
	 * @param tableName name of the table that should be loaded
	 * @return {@link List} of {@link Tuple}s contained in the table
	 */
	private List<Tuple> loadGeneratedData(String tableName) {
		
		String query = "SELECT * " +
       		"FROM " + tableName;
		String dbName = "outlier";
		List<Tuple> result = new ArrayList<Tuple>(1000000);
		try {
			DB2Iterator db = 
				new DB2Iterator(SERVER, PORT, dbName, USER, PASSWORD, query );
			
			while (db.hasNext())
				result.add( db.next() );
			
			db.close();
			
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private void counterExample() {
		
		// ##########################
		// # parameter declarations #
		// ##########################
		
		
		int targetSize = 5;
		boolean returnAll = false;
		
		// ##########################
		// #    data generation     #
		// ##########################
		
		List<Tuple> tuples = new ArrayList<Tuple>(7);
		tuples.add( TupleFactory.getFixedSchemaTuple(1.d) );
		tuples.add( TupleFactory.getFixedSchemaTuple(2.d) );
		tuples.add( TupleFactory.getFixedSchemaTuple(3.d) );
		tuples.add( TupleFactory.getFixedSchemaTuple(5.d) );
		tuples.add( TupleFactory.getFixedSchemaTuple(1000.d) );
		tuples.add( TupleFactory.getFixedSchemaTuple(1000.1d) );
		tuples.add( TupleFactory.getFixedSchemaTuple(1000.2d) );
	
		// ########################
		// # functions definition #
		// ########################
		
		List<NumericFunction> functions = new ArrayList<NumericFunction>(1);
		functions.add( new ColumnValueFunction(0) );	
		
		// ######################
		// # outlier indexing   #
		// ######################
		
		List<Totals> totals = getTotals(tuples, functions);
		MinimizationGoal goal = new ProdOfVariances();
		
		OutlierCandidates candidates = computeProdVarHeuristicCandidates(tuples, functions, targetSize, 
				returnAll, GreedyOutlierIndex.cloneTotals(totals));
		// Greedy and exhaustive indexes are built from the same tuples and budget, and both
		// variances and outlier sets are printed for side-by-side comparison.
		GreedyOutlierIndex goi = createGreedyOutlierIndex(candidates, targetSize, goal);
		System.out.println(goi.getOptEstVariance(0) + "\t" + goi.getOutliers());
		
		candidates = new ExhaustiveCandidates(functions, tuples.size());
		candidates.addAll(tuples);
		ExhaustiveOutlierIndex eoi = createExhaustiveOutlierIndex(candidates, targetSize, goal);
		System.out.println(eoi.getOptEstVariance(0) + "\t" + eoi.getOutliers());
		
		
	}
	
	private void testChaudhuriOI() {
		
		// ##########################
		// # parameter declarations #
		// ##########################
		
		int targetSize = 5;
		List<NumericFunction> functions = new ArrayList<NumericFunction>( 1 );
		functions.add( new ColumnValueFunction(0) );
		MinimizationGoal goal = new ProdOfVariances();
		
		List<Tuple> tuples = new ArrayList<Tuple>();
		tuples.add( TupleFactory.getFixedSchemaTuple(1.d) );
		tuples.add( TupleFactory.getFixedSchemaTuple(2.d) );
		tuples.add( TupleFactory.getFixedSchemaTuple(3.d) );
		tuples.add( TupleFactory.getFixedSchemaTuple(5.d) );
		tuples.add( TupleFactory.getFixedSchemaTuple(1000.d) );
		tuples.add( TupleFactory.getFixedSchemaTuple(1000.1d) );
		tuples.add( TupleFactory.getFixedSchemaTuple(1000.2d) );
		
		// The same seven values and budget as counterExample, run through the Chaudhuri index.
		OutlierCandidates candidatesAll = new FunctionWiseOutlierCandidatesAll(functions, targetSize);
		candidatesAll.addAll(tuples);
		ChaudhuriOutlierIndex chaudhuriOI = 
			new ChaudhuriOutlierIndex(candidatesAll, goal, targetSize);
		
		System.out.println(chaudhuriOI.getOutliers());
		
	}
	
	// ##########################
	// # methods for execution #
	// ########################

	/**
	 * Executes the Comad06Evaluation program
	 * @param args the command line arguments
	 */
	public static void main(String[] args) {
		Comad06Evaluation t = new Comad06Evaluation();
		t.run(args);
	}
	
	
}
