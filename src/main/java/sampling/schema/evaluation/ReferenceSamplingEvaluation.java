/*
 * Runs evaluation experiments that compare two reference-sampling schemes, JoinSynopsis and
 * LinkedBernoulli, on databases reached through JDBC. Results go to standard output as
 * tab-separated rows, after a block of "#" lines that echo the settings. runTest picks one of six
 * experiments by number; each opens its own connection or connections, builds a SchemaGraph from
 * the listed tables, runs one or more samples on it and prints expected sizes, run times or
 * per-table sampling fractions. The three resizing experiments first run a LinkedBernoulli sample
 * and then hand it to a resizer with a target size. Every connection is closed in a finally block,
 * and any exception ends the current experiment and is printed by runTest.
 */
package sampling.schema.evaluation;

import evaluation.Timer;
import evaluation.tui.EvaluationTUI;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

import math.functions.Function;

import relational.schema.SchemaGraph;
import relational.schema.SchemaGraphNode;

import sampling.schema.JoinSynopsis;
import sampling.schema.LinkedBernoulli;
import sampling.schema.ReferenceSampling;
import sampling.schema.ReferenceSamplingData;
import sampling.schema.resizing.FractionalResizer;
import sampling.schema.resizing.PolyBlockResizer;
import sampling.schema.resizing.Resizer;

/**
 * Command-line evaluation driver; the constructor passes 6 to EvaluationTUI and runTest handles
 * test numbers 0 to 5.
 */
public class ReferenceSamplingEvaluation extends EvaluationTUI {
	/**
	 * Connection settings shared by every experiment: each one builds its URL from SERVER and PORT
	 * plus a database name, and logs in with USER and PASSWORD.
	 */
	private final String SERVER = "db.example";
	private final int PORT = 50004;
	private final String USER = "evaluser";
	private final String PASSWORD = "PASSWORD_PLACEHOLDER";
	/**
	 * Column separator for the printed result rows, so the output can be loaded as tab-separated
	 * data.
	 */
	private final String DEL = "\t";
	
	public ReferenceSamplingEvaluation() {
		super(6);
	}

	/**
	 * Maps a test number to one experiment. An unknown number throws IllegalArgumentException,
	 * which is caught here and only printed, like any SQL or reflection failure inside an
	 * experiment, so the caller never sees an exception.
	 */
	@Override
	public void runTest(int testNo) {
		try {
			switch (testNo) {				
			case 0: expectedSynopsisSize(); break;
			case 1: expectedSize(); break;
			case 2: fractionalResizer(); break;
			case 3: avgQ(); break;
			case 4: polyBlockResizer(); break;
			case 5: polyBlockResizerComplete(); break;
			default: throw new IllegalArgumentException("unknown test");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Measures the expected sample sizes of JoinSynopsis and LinkedBernoulli and how long each run
	 * takes. It covers one database size, four skew factors and eight sampling fractions. Each
	 * skew factor is a separate database, so the connection and SchemaGraph are rebuilt per skew
	 * factor while the graph is reused for every fraction.
	 */
	private void expectedSynopsisSize() throws ClassNotFoundException, SQLException {
		final 	String[] 	DB_SIZES			= { "0.1" };
		final 	String[] 	SKEW_FACTORS		= { "0.0", "0.5", "1.0", "1.5" };
		final 	Double[]	SAMPLING_FRACTIONS	= { 0.005, 0.01, 0.03, 0.05, 0.08, 0.1, 0.2, 0.3 };
		
		final 	List<String> TABLE_NAMES = new Vector<String>(); 
		TABLE_NAMES.add("LINEITEM"); TABLE_NAMES.add("PARTSUPP"); TABLE_NAMES.add("PART");
		TABLE_NAMES.add("SUPPLIER"); TABLE_NAMES.add("ORDERS"); TABLE_NAMES.add("CUSTOMER");
		
		double 	samplingFraction;
		SchemaGraph schemaGraph;
		ReferenceSampling sample;
		// One Timer is restarted around each run call, so TIME covers only the sampling itself,
		// not graph building or printing.
		Timer	t = new Timer();		
		Connection con;		
		
		System.out.println("# ReferenceSamplingEvaluation#expectedSynopsisSize()");
		System.out.println("#");
		System.out.println("# Server              = " + USER + "@" + SERVER + ":" + PORT);
		System.out.println("# DB_SIZES            = " + arrayToString(DB_SIZES));
		System.out.println("# SKEW_FACTORS        = " + arrayToString(SKEW_FACTORS));
		System.out.println("# SAMPLING_FRACTIONS  = " + arrayToString(SAMPLING_FRACTIONS));
		System.out.println("# TABLE_NAMES         = " + TABLE_NAMES);
		System.out.println("#");
		System.out.println("# ALGORITHM" + DEL + "DB_SIZE" + DEL + "SKEW_FACTOR" + DEL + "SAMPLING_FRACTION" + DEL + "SAMPLESIZE" + DEL + "REFTABLESIZE" + DEL + "TIME");
		
		// INIT DB-CONNECTION
		Class.forName("com.ibm.db2.jcc.DB2Driver");		
		
		// RUN EVALUATION
		for ( String dbSize : DB_SIZES ) {
			for ( String skewFactor : SKEW_FACTORS ) {
				// The database name encodes size and skew with dots turned into underscores: size
				// "0.1" and skew "1.5" give the name "g0_1z1_5".
				con = DriverManager.getConnection(
						"jdbc:db2://" + SERVER + ":" + PORT + "/g" + dbSize.replaceAll("\\.", "_") +
						"z" + skewFactor.replaceAll("\\.", "_"), USER, PASSWORD);						
				try {
				
				// Built once per database and handed to both algorithms for every fraction in the
				// loop below.
				schemaGraph = SchemaGraph.fromDatabase(con, TABLE_NAMES, true);
				
				for ( double fraction : SAMPLING_FRACTIONS ) {
					samplingFraction = fraction;
					
					// JOIN SYNOPSIS
					sample = new JoinSynopsis(schemaGraph);									
										
					t.start();
					sample.run(con, samplingFraction, true);
					t.stop();
					
					System.out.println(	"JS" 									+ DEL
							+ dbSize 											+ DEL
							+ skewFactor 										+ DEL
							+ samplingFraction 									+ DEL
							+ sample.expectedSampleSize()		 				+ DEL
							+ sample.expectedRefTableSize() 					+ DEL
							+ t.getElapsedTime());
					
					
					// LINKED BERNOULLI
					schemaGraph.dropData();
					// The LinkedBernoulli sample is built on the same graph object right after
					// dropData, so both algorithms work on the same tables for this fraction.
					sample = new LinkedBernoulli(schemaGraph);
					t.start();
					sample.run(con, samplingFraction, true);
					t.stop();
					
					System.out.println(	"LB" 									+ DEL
									+ dbSize 									+ DEL 
									+ skewFactor 								+ DEL
									+ samplingFraction 							+ DEL							
									+ sample.expectedSampleSize()	 			+ DEL
									+ sample.expectedRefTableSize() 			+ DEL
									+ t.getElapsedTime());
					
				}
				} finally {
					// Closed in finally, so a failure at any fraction still releases this skew
					// factor's connection before the exception reaches runTest.
					con.close();
				}
			}
		}
		
	}
	
	/**
	 * Runs each algorithm once at a base fraction of 0.1 on one database. Then, for three plot
	 * tables, it evaluates the per-node expected sizes at thirteen fractions q from 0.01 to 1.0
	 * without running the sample again.
	 */
	private void expectedSize() throws ClassNotFoundException, SQLException {
		final	String	DB_SIZE 				= "0.1";
		final	String	SKEW_FACTOR 			= "1.0";
		final 	double	BASE_SAMPLING_FRACTION	= 0.1;
		final	Double[]	SAMPLING_FRACTIONS	= { 0.01, 0.03, 0.07, 0.1, 0.2, 0.3, 0.4, 0.5, 0.6, 0.7, 0.8, 0.9, 1.0 };
		final	String[]	PLOT_TABLES				= { "PART", "ORDERS", "CUSTOMER" };
		
		final	List<String> TABLE_NAMES = new Vector<String>();
		TABLE_NAMES.add("LINEITEM"); TABLE_NAMES.add("PARTSUPP"); TABLE_NAMES.add("PART");
		TABLE_NAMES.add("ORDERS"); TABLE_NAMES.add("CUSTOMER");
		
		SchemaGraph schemaGraph;
		ReferenceSampling lb, js;
		ReferenceSamplingData data;
		Connection con;
		
		System.out.println("# ReferenceSamplingEvaluation#expectedSize()");
		System.out.println("#");
		System.out.println("# Server              = " + USER + "@" + SERVER + ":" + PORT);
		System.out.println("# DB_SIZE             = 0.1");
		System.out.println("# SKEW_FACTOR         = 1.0");
		System.out.println("# BASE_SAMPLING_FRAC  = 0.1");
		System.out.println("# SAMPLING_FRACTIONS  = " + arrayToString(SAMPLING_FRACTIONS));
		System.out.println("# PLOT_TABLES         = " + arrayToString(PLOT_TABLES));
		System.out.println("# TABLE_NAMES         = " + TABLE_NAMES);
		System.out.println("#");
		System.out.println("# ALGORITHM" + DEL + "PLOT_TABLE" + DEL + "SAMPLING_FRACTION" + DEL + "SAMPLESIZE" + DEL + "REFTABLESIZE" + DEL + "TOTALSIZE");
		
		// INIT DB-CONNECTION
		Class.forName("com.ibm.db2.jcc.DB2Driver");
		con = DriverManager.getConnection(
				"jdbc:db2://" + SERVER + ":" + PORT + "/g" + DB_SIZE.replaceAll("\\.", "_") +
				"z" + SKEW_FACTOR.replaceAll("\\.", "_"), USER, PASSWORD);
		try {
		
		// BUILD AND RUN SAMPLES
		// LINKED BERNOULLI
		schemaGraph = SchemaGraph.fromDatabase(con, TABLE_NAMES, true);
		// Each algorithm gets the graph from its own fromDatabase call, and the loop below reads
		// each one's nodes through that sample's getSchemaGraph.
		lb = new LinkedBernoulli(schemaGraph);
		lb.run(con, BASE_SAMPLING_FRACTION, true);		
		
		// JOIN SYNOPSIS
		schemaGraph = SchemaGraph.fromDatabase(con, TABLE_NAMES, true);				
		js = new JoinSynopsis(schemaGraph);
		js.run(con, BASE_SAMPLING_FRACTION, true);
		
		for ( String plotTable : PLOT_TABLES ) {
			for ( double q : SAMPLING_FRACTIONS ) {
				// JOIN SYNOPSIS SIZE
				SchemaGraphNode node = js.getSchemaGraph().getNode(plotTable);
				data = (ReferenceSamplingData) node.getData();
				// Each row gives that one table's expected sample size, reference-table size and
				// total size as functions of q.
				System.out.println(	"JS" 									+ DEL
									+ plotTable 								+ DEL
									+ q						 					+ DEL
									+ data.expectedSampleSize(q)	 			+ DEL
									+ data.expectedRefTableSize(q)				+ DEL
									+ data.expectedSize(q)						);
				
				// LINKED BERNOULLI SIZE
				node = lb.getSchemaGraph().getNode(plotTable);
				data = (ReferenceSamplingData) node.getData();
				System.out.println(	"LB" 									+ DEL
						+ plotTable 								+ DEL
						+ q						 					+ DEL
						+ data.expectedSampleSize(q)	 			+ DEL
						+ data.expectedRefTableSize(q)				+ DEL
						+ data.expectedSize(q)						);							
			}
		}
		} finally {
			con.close();
		}
	}
	
	/**
	 * Compares JoinSynopsis with a LinkedBernoulli sample resized to the same expected total size.
	 * It uses the same database, skew and fraction grid as expectedSynopsisSize.
	 */
	private void fractionalResizer() throws ClassNotFoundException, SQLException {
		final 	String[] 	DB_SIZES			= { "0.1" };
		final 	String[] 	SKEW_FACTORS		= { "0.0", "0.5", "1.0", "1.5" };
		final 	Double[]	SAMPLING_FRACTIONS	= { 0.005, 0.01, 0.03, 0.05, 0.08, 0.1, 0.2, 0.3 };
		
		final 	List<String> TABLE_NAMES = new Vector<String>(); 
		TABLE_NAMES.add("LINEITEM"); TABLE_NAMES.add("PARTSUPP"); TABLE_NAMES.add("PART");
		TABLE_NAMES.add("SUPPLIER"); TABLE_NAMES.add("ORDERS"); TABLE_NAMES.add("CUSTOMER");
		
		double 	samplingFraction;
		SchemaGraph schemaGraph;
		ReferenceSampling sample;
		Resizer resizer;
		Connection con;
		int		size;
		
		System.out.println("# ReferenceSamplingEvaluation#fractionalResizer()");
		System.out.println("#");
		System.out.println("# Server              = " + USER + "@" + SERVER + ":" + PORT);
		System.out.println("# DB_SIZES            = " + arrayToString(DB_SIZES));
		System.out.println("# SKEW_FACTORS        = " + arrayToString(SKEW_FACTORS));
		System.out.println("# SAMPLING_FRACTIONS  = " + arrayToString(SAMPLING_FRACTIONS));
		System.out.println("# TABLE_NAMES         = " + TABLE_NAMES);
		System.out.println("#");
		System.out.println("# ALGORITHM" + DEL + "DB_SIZE" + DEL + "SKEW_FACTOR" + DEL + "SAMPLING_FRACTION" + DEL + "SAMPLESIZE" + DEL + "REFTABLESIZE" + DEL + "TOTALSIZE");
		
		// INIT DB-CONNECTION
		Class.forName("com.ibm.db2.jcc.DB2Driver");		
		
		// RUN EVALUATION
		for ( String dbSize : DB_SIZES ) {
			for ( String skewFactor : SKEW_FACTORS ) {
				con = DriverManager.getConnection(
						"jdbc:db2://" + SERVER + ":" + PORT + "/g" + dbSize.replaceAll("\\.", "_") +
						"z" + skewFactor.replaceAll("\\.", "_"), USER, PASSWORD);						
				try {
				
				schemaGraph = SchemaGraph.fromDatabase(con, TABLE_NAMES, true);
				
				for ( double fraction : SAMPLING_FRACTIONS ) {
					samplingFraction = fraction;
					
					// JOIN SYNOPSIS
					sample = new JoinSynopsis(schemaGraph);									
										
					sample.run(con, samplingFraction, true);
					
					System.out.println(	"JS" 									+ DEL
							+ dbSize 											+ DEL 
							+ skewFactor 										+ DEL
							+ samplingFraction 									+ DEL							
							+ sample.expectedSampleSize()	 					+ DEL
							+ sample.expectedRefTableSize()						+ DEL
							+ sample.expectedSize()								);					
					
					// DETERMINE SIZE OF JOIN SYNOPSIS AS TARGET SIZE FOR RESIZING
					size = (int) sample.expectedSize();
					
					// LINKED BERNOULLI
					schemaGraph.dropData();
					sample = new LinkedBernoulli(schemaGraph);
					sample.run(con, samplingFraction, true);
					// A new FractionalResizer with the JoinSynopsis size is applied to the
					// LinkedBernoulli sample just run; the LB row printed next is meant to line up
					// against the JS row above it.
					resizer = new FractionalResizer(size);
					resizer.run(sample, con, true);
					
					System.out.println(	"LB" 									+ DEL
									+ dbSize 									+ DEL 
									+ skewFactor 								+ DEL
									+ samplingFraction 							+ DEL							
									+ sample.expectedSampleSize()	 			+ DEL
									+ sample.expectedRefTableSize() 			+ DEL
									+ sample.expectedSize()						);
					
				}
				} finally {
					con.close();
				}
			}
		}
	}
	
	/**
	 * Sweeps the per-table sampling fractions of PARTSUPP and PART from 0.0 to 1.0 in steps of
	 * 0.05 on one LinkedBernoulli sample. For each combination it prints every table's fraction
	 * with the resulting average fraction and expected sizes.
	 */
	private void avgQ() throws SQLException, ClassNotFoundException {
		final 	String 	DB_SIZE 				= "0.1";
		final 	String 	SKEW_FACTOR				= "1.0";
		final 	Double 	MIN_SAMPLING_FRACTION	= 0.0;
		final 	Double 	MAX_SAMPLING_FRACTION	= 1.0;
		final 	Double 	INC_SAMPLING_FRACTION	= 0.05;
		
		final 	List<String> 	TABLE_NAMES = new Vector<String>();
		TABLE_NAMES.add("PARTSUPP"); TABLE_NAMES.add("PART");
				
		System.out.println("# ReferenceSamplingEvaluation#avgQ()");
		System.out.println("#");
		System.out.println("# Server                = " + USER + "@" + SERVER + ":" + PORT);
		System.out.println("# DB_SIZE               = 0.1");
		System.out.println("# SKEW_FACTOR           = 1.0");
		System.out.println("# MIN_SAMPLING_FRACTION = " + MIN_SAMPLING_FRACTION);
		System.out.println("# MAX_SAMPLING_FRACTION = " + MAX_SAMPLING_FRACTION);
		System.out.println("# INC_SAMPLING_FRACTION = " + INC_SAMPLING_FRACTION);
		System.out.println("# TABLE_NAMES           = " + TABLE_NAMES);
		System.out.println("#");
		System.out.println("# ALGORITHM" + DEL + "SF*" + DEL + "AVGQ" + DEL + "TOTALSIZE");
		
		// INSTANTIATE STUFF FOR TEST SCENARIO
		Connection con;
		SchemaGraph schemaGraph;
		ReferenceSampling sample;
		SchemaGraphNode node;
		ReferenceSamplingData data;
		double q;
				
		// INIT DB-CONNECTION
		Class.forName("com.ibm.db2.jcc.DB2Driver");	
		con = DriverManager.getConnection(
				"jdbc:db2://" + SERVER + ":" + PORT + "/g" + DB_SIZE.replaceAll("\\.", "_") +
				"z" + SKEW_FACTOR.replaceAll("\\.", "_"), USER, PASSWORD);
		try {
		
		// BUILD AND RUN SAMPLES
		// LINKED BERNOULLI
		schemaGraph = SchemaGraph.fromDatabase(con, TABLE_NAMES, true);		
		sample = new LinkedBernoulli(schemaGraph);
		// The first run uses fraction 0.0, the starting point of the sweep, and is printed before
		// any fraction is changed.
		sample.run(con, MIN_SAMPLING_FRACTION, true);
		avgQprint("LB", sample, TABLE_NAMES);
		
		// step through all combinations of per-table sampling fractions, odometer style
		while ( true ) {
			// Each pass advances the fractions like an odometer. The first table in TABLE_NAMES
			// whose fraction is below 1.0 gets 0.05 added and the pass stops; each table before it
			// that had already reached 1.0 is set back to 0.0 as a carry. With PARTSUPP first,
			// PARTSUPP climbs 0.0, 0.05, … up to 1.0 while PART stays at 0.0; then PARTSUPP
			// returns to 0.0 and PART becomes 0.05.
			boolean finished = true;
			for ( String tableName : TABLE_NAMES ) {
				node = schemaGraph.getNode(tableName);
				data = (ReferenceSamplingData) node.getData();
				q = data.getSamplingFraction();
				if ( q < MAX_SAMPLING_FRACTION ) {
					data.setSamplingFraction(q + INC_SAMPLING_FRACTION);
					finished = false;
					break;
				}
				else
					data.setSamplingFraction(MIN_SAMPLING_FRACTION);
			}
			// finished stays true only when every table had reached the maximum and the pass reset
			// them all to 0.0; that final state is neither rerun nor printed.
			if ( finished )
				break;
			
			// rerun uses the fractions just changed in the node data, on the same connection, and
			// avgQprint then reports the result.
			sample.rerun(con, true);
			avgQprint("LB", sample, TABLE_NAMES);
		}
		} finally {
			con.close();
		}
		
	}
	
		
	/**
	 * Utility method for printing result(s) of avgQ determination.
	 * @param 	prefix
	 * @param 	sample of type {@link ReferenceSampling}
	 * @param 	TABLE_NAMES List<String>
	 */
	private void avgQprint(String prefix, ReferenceSampling sample, List<String> TABLE_NAMES) {
		SchemaGraphNode node;
		ReferenceSamplingData data;
		// Nodes are read from the sample's own graph, so the printed fractions are the ones stored
		// in that graph's node data.
		SchemaGraph schemaGraph = sample.getSchemaGraph();
		
		// Writes one line per call: the prefix, each table's fraction in TABLE_NAMES order, then
		// average fraction, expected sample size, reference-table size and total size. A prefix
		// holding a tab, as the resizer tests pass, fills two columns.
		System.out.print(prefix  + "\t");
		for ( String tableName : TABLE_NAMES ) {
			node = schemaGraph.getNode(tableName);
			data = (ReferenceSamplingData) node.getData();
			System.out.print(data.getSamplingFraction() + "\t");
		}
		System.out.println(	sample.getAvgSamplingFraction() + "\t"
				+ sample.expectedSampleSize()	 			+ "\t"
				+ sample.expectedRefTableSize() 			+ "\t"
				+ sample.expectedSize()						);		
	}
	
	/**
	 * Runs one LinkedBernoulli sample at 0.01 on PARTSUPP and PART. Then, for each of two
	 * expected-size functions, it applies PolyBlockResizer with nine target sizes from 10000 to
	 * 90000, using EPSILON 0.001 and DELTA 0.01, and prints the sample after each resize.
	 */
	private void polyBlockResizer() throws SQLException, ClassNotFoundException, IllegalArgumentException, SecurityException, InstantiationException, IllegalAccessException, InvocationTargetException {
		final 	String 	DB_SIZE 				=  "0.1";
		final 	String 	SKEW_FACTOR				=  "1.0";
		final	Double	INITIAL_SAMPLING_FRACTION = 0.01;
		final	Integer[] SIZES 				= {10000, 20000, 30000, 40000, 50000, 60000, 70000, 80000, 90000}; 
		final 	String	PACKAGE 				= "sampling.schema.resizing";
		final 	String[] FUNCTIONS				= { "Exact", "Upper" };
		
		final 	List<String> 	TABLE_NAMES = new Vector<String>();
		final	double	EPSILON	= 0.001;
		final	double	DELTA = 0.01;
		TABLE_NAMES.add("PARTSUPP"); TABLE_NAMES.add("PART");
		
		
		// INSTANTIATE STUFF FOR TEST SCENARIO
		Connection con;		
		SchemaGraph schemaGraph;
		ReferenceSampling sample;
		Function g;
		Resizer resizer;
				
		
		System.out.println("# ReferenceSamplingEvaluation#polyBlockResizer()");
		System.out.println("#");
		System.out.println("# Server                    = " + USER + "@" + SERVER + ":" + PORT);
		System.out.println("# DB_SIZE                   = 0.1");
		System.out.println("# SKEW_FACTOR               = 1.0");
		System.out.println("# INITIAL_SAMPLING_FRACTION = " + INITIAL_SAMPLING_FRACTION);		
		System.out.println("# SIZES                     = " + arrayToString(SIZES));
		System.out.println("# FUNCTIONS                 = " + arrayToString(FUNCTIONS));
		System.out.println("# EPSILON                   = 0.0010");
		System.out.println("# DELTA                     = " + DELTA);
		System.out.println("# TABLE_NAMES               = " + TABLE_NAMES);
		System.out.println("#");
		System.out.println("# ALGORITHM" + DEL + "FUNCTION" + DEL + "SF*" + DEL + "AVGQ" + DEL + "TOTALSIZE");
		
		// INSTANTIATE DB-CONNECTION
		Class.forName("com.ibm.db2.jcc.DB2Driver");
		con = DriverManager.getConnection(
				"jdbc:db2://" + SERVER + ":" + PORT + "/g" + DB_SIZE.replaceAll("\\.", "_") +
				"z" + SKEW_FACTOR.replaceAll("\\.", "_"), USER, PASSWORD);
		try {
		
		// BUILD AND RUN SAMPLES
		// LINKED BERNOULLI
		// with the catalog's row counts, which PolyBlockResizer and the size functions read
		schemaGraph = SchemaGraph.fromDatabase(con, TABLE_NAMES, true, null, true);		
		// This starting sample at fraction 0.01 is the one every resizer below receives.
		sample = new LinkedBernoulli(schemaGraph);
		sample.run(con, INITIAL_SAMPLING_FRACTION, true);
		
		for ( String function : FUNCTIONS ) {
			// Loads e.g. "sampling.schema.resizing.ExpectedSizeFunctionExact" and calls its first
			// public constructor with (sample, con). getConstructors() returns constructors in no
			// fixed order, so each such class must have exactly one public constructor taking these
			// two arguments.
			g = (Function) Class.forName(PACKAGE + ".ExpectedSizeFunction" + function).getConstructors()[0].newInstance(sample, con);			
			
			for ( int size : SIZES ) {
				// A new resizer is made for each target size, but all of them receive the same
				// sample object built once above rather than a fresh one per size.
				resizer = new PolyBlockResizer(size, g, EPSILON, DELTA);
				resizer.run(sample, con, true);				
				// The upper-cased function name becomes its own column, giving for example a
				// prefix of "LB\tEXACT".
				avgQprint("LB\t" + function.toUpperCase(), sample, TABLE_NAMES);
			}
		}
		} finally {
			con.close();
		}
	}
	
	/**
	 * Follows the same procedure as polyBlockResizer, but over six tables and a single target size
	 * of 100000.
	 */
	private void polyBlockResizerComplete() throws SQLException, ClassNotFoundException, IllegalArgumentException, SecurityException, InstantiationException, IllegalAccessException, InvocationTargetException {
		final 	String 	DB_SIZE 				=  "0.1";
		final 	String 	SKEW_FACTOR				=  "1.0";
		final	Double	INITIAL_SAMPLING_FRACTION = 0.01;
		final   Integer[] SIZES 				= { 100000 };
		final 	String	PACKAGE 				= "sampling.schema.resizing";
		final 	String[] FUNCTIONS				= { "Exact", "Upper" };
		
		final 	List<String> 	TABLE_NAMES = new Vector<String>();
		final	double	EPSILON	= 0.001;
		final	double	DELTA = 0.01;
		TABLE_NAMES.add("LINEITEM"); TABLE_NAMES.add("ORDERS"); TABLE_NAMES.add("CUSTOMER");
		TABLE_NAMES.add("PARTSUPP"); TABLE_NAMES.add("PART"); TABLE_NAMES.add("SUPPLIER");
		
		
		// INSTANTIATE STUFF FOR TEST SCENARIO
		Connection con;		
		SchemaGraph schemaGraph;
		ReferenceSampling sample;
		Function g;
		Resizer resizer;
				
		
		System.out.println("# ReferenceSamplingEvaluation#polyBlockResizer()");
		System.out.println("#");
		System.out.println("# Server                    = " + USER + "@" + SERVER + ":" + PORT);
		System.out.println("# DB_SIZE                   = 0.1");
		System.out.println("# SKEW_FACTOR               = 1.0");
		System.out.println("# INITIAL_SAMPLING_FRACTION = " + INITIAL_SAMPLING_FRACTION);		
		System.out.println("# SIZES                     = " + arrayToString(SIZES));
		System.out.println("# FUNCTIONS                 = " + arrayToString(FUNCTIONS));
		System.out.println("# EPSILON                   = 0.0010");
		System.out.println("# DELTA                     = " + DELTA);
		System.out.println("# TABLE_NAMES               = " + TABLE_NAMES);
		System.out.println("#");
		System.out.println("# ALGORITHM" + DEL + "FUNCTION" + DEL + "SF*" + DEL + "AVGQ" + DEL + "TOTALSIZE");
		
		// INSTANTIATE DB-CONNECTION
		Class.forName("com.ibm.db2.jcc.DB2Driver");
		con = DriverManager.getConnection(
				"jdbc:db2://" + SERVER + ":" + PORT + "/g" + DB_SIZE.replaceAll("\\.", "_") +
				"z" + SKEW_FACTOR.replaceAll("\\.", "_"), USER, PASSWORD);
		try {
		
		// BUILD AND RUN SAMPLES
		// LINKED BERNOULLI
		// with the catalog's row counts, which PolyBlockResizer and the size functions read
		schemaGraph = SchemaGraph.fromDatabase(con, TABLE_NAMES, true, null, true);		
		sample = new LinkedBernoulli(schemaGraph);
		sample.run(con, INITIAL_SAMPLING_FRACTION, true);
		
		for ( String function : FUNCTIONS ) {
			// Same reflective lookup as in polyBlockResizer; the loaded class is constructed with
			// (sample, con) only after the sample has run.
			g = (Function) Class.forName(PACKAGE + ".ExpectedSizeFunction" + function).getConstructors()[0].newInstance(sample, con);			
			
			for ( int size : SIZES ) {
				resizer = new PolyBlockResizer(size, g, EPSILON, DELTA);
				resizer.run(sample, con, true);				
				avgQprint("LB\t" + function.toUpperCase(), sample, TABLE_NAMES);
			}
		}
		} finally {
			con.close();
		}
	}
	
	/**
	 * Entry point; hands the command-line arguments to the run method inherited from
	 * EvaluationTUI.
	 */
	public static void main(String[] args) {
		ReferenceSamplingEvaluation myEval = new ReferenceSamplingEvaluation(); 
		myEval.run(args);
	}
}
