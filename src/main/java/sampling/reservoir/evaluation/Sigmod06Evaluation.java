/*
 * Runs numbered sampling experiments, with runTest mapping each test number to one method that
 * prints a '#' header of its parameters and then tab-separated result rows on standard output. The
 * in-memory simulations build a random stream of inserts and deletes over a population list. Every
 * tuple goes to several sample implementations in the same order, and the methods sum each
 * sampler's size and shortfall, or time each sampler separately. The database tests read a
 * relation through an iterator, or write tables over JDBC and restart the instance through
 * external commands between measured phases. The cost-model helpers f, g, C1, C2, aC1, aC2 and
 * aharmonic share the fields ta and tb and the random generator, and evaluateResize uses them to
 * pick a rate q and to compare predicted costs with counted costs.
 */
package sampling.reservoir.evaluation;

import cern.jet.random.Binomial;

import data.functions.ColumnValueFunction;
import data.functions.NumericFunction;
import data.iterator.input.DB2Iterator;
import data.iterator.input.OracleJdbcIterator;
import data.type.Tuple;
import data.type.TupleFactory;

import evaluation.Timer;
import evaluation.tui.EvaluationTUI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import math.MathTools;
import math.random.MyRandom;

import sampling.bernoulli.BernoulliSample;
import sampling.bernoulli.BoundedBernoulliSample;
import sampling.car.CARSample;
import sampling.reservoir.RandomPairingSample;
import sampling.reservoir.Reservoir;
import sampling.reservoir.ReservoirSample;
import sampling.sequential.SequentialSample;

/**
 * This class is used for evaluating the performance of reservoir sampling
 * algorithms over streams of insertions and deletions
 * ({@link CARSample}, {@link BoundedBernoulliSample} and others).
 */
public class Sigmod06Evaluation extends EvaluationTUI {
	/*------------------------------------------------------------
	 *                Variables and Definitions
	 *------------------------------------------------------------*/
	private final String TPCH_SERVER   = "db-tpch.example";
	/**
	 * Connection settings used only by evaluateAccuracySynthetic through DB2Iterator; the DWH_
	 * group below serves evaluateAccuracyReal through OracleJdbcIterator in the same way.
	 */
	private final int    TPCH_PORT     = 50001;
	private final String TPCH_DBNAME   = "G1_0Z1_5";
	private final String TPCH_USER     = "tpch";
	private final String TPCH_PASSWORD = "<TPCH_PASSWORD>";
	private final String DWH_SERVER   = "db-dwh.example";
	private final int    DWH_PORT     = 1521;
	private final String DWH_DBNAME   = "DWH";
	private final String DWH_USER     = "AOS";
	private final String DWH_PASSWORD = "<DWH_PASSWORD>";
	/**
	 * Separator between the columns of every header and result row, so the output loads as
	 * tab-separated data.
	 */
	private final String DEL = "\t";
	
	
	/**
	 * A single generator for the whole run: it picks deletions, tuple ids and coin flips, it is
	 * passed to the samplers built with it, and it supplies the Mersenne Twister for every
	 * Binomial object, so all tests in one run draw from one stream.
	 */
	private MyRandom random = new MyRandom();
	
	
	/*------------------------------------------------------------
     *                       Functions
     *------------------------------------------------------------*/
	/**
	 * Constructor, default.
	 */
	public Sigmod06Evaluation() 
	{
		// 11 is the number of cases, 0 through 10, that runTest dispatches.
		super(11);
	}
	
	/** 
	 * Runs the given test.
	 * 
	 * @param testNo number of test to run
	 */
	@Override
	public void runTest(int testNo) 
	{   
	    // A number outside 0..10 falls through to default and runs nothing.
	    switch (testNo) {
	        case 0:
	            evaluateAccuracySynthetic();
	            break;
	        case 1:
	            evaluateAccuracyReal();
	            break;
	        case 2:
	            evaluateSizeProgression();
	            break;
	        case 3:
	            evaluateCpuTime();
	            break;
	        case 4:
	            evaluateSpeedWithTriggers();
	            break;
	        case 5:
	            evaluatePerformance();
	            break;
	        case 6:
	            evaluateResize();
	            break;
	        case 7:
	            evaluateDB();
	            break;
	        case 8:
	            evaluatePerformanceCluster();
	            break;
	        case 9:
	            evaluateResizeWithDeletions();
	            break;
	        case 10:
	            evaluatePerformanceSize();
	            break;
	        default:
	            break;
	    }
	}
	
	/**
	 * This method evaluates the {@link SequentialSample} class. We analyze the
	 * accuracy for synthetic data.
	 */
	public void evaluateAccuracySynthetic()
	{   
	    // Sample sizes run from steps to count*steps (1000, 2000, … 9000), and each size is drawn
	    // noSamples times; for example i=3 gives targetSize 3000.
	    int noSamples  = 1000;
	    int steps      = 1000;
	    int count      = 9;
	    
	    String query      = "SELECT L_EXTENDEDPRICE FROM DEMO.LINEITEM";
	    String queryCount = "SELECT COUNT(*) FROM DEMO.LINEITEM";
	    
	    System.out.println( "# (Test 0) Sigmod06Evaluation.evaluateAccuracySynthetic()" );
	    System.out.println( "#" );
	    System.out.println( "# noSamples     = " + noSamples );
	    System.out.println( "# steps         = " + steps );
	    System.out.println( "# count         = " + count );
	    System.out.println( "# database      = " + TPCH_DBNAME + "@" + TPCH_SERVER );
	    System.out.println( "# query         = " + query );
	    System.out.println( "#" );

	    try {
    	    // get size of data
    	    int N; 

    	    // The first pass only counts rows, so that N is known before the vector is sized,
    	    // before the mean is divided and before SequentialSample is built.
    	    DB2Iterator db = new DB2Iterator(TPCH_SERVER, TPCH_PORT, TPCH_DBNAME, TPCH_USER, TPCH_PASSWORD, queryCount);
    	    N = db.next().getValue(0).getInt();
    	    db.close();
    	    
    	    System.out.println( "# relation size = " + N );
    	    // The whole column is held in memory, so every repetition replays the same population
    	    // without querying again.
    	    Vector<Tuple> data1 = new Vector<Tuple>(N);

    	    // get exact result
    	    double exactResult = 0;
    	    // The second pass keeps each tuple and adds its value to the sum for the exact mean.
    	    db = new DB2Iterator(TPCH_SERVER, TPCH_PORT, TPCH_DBNAME, TPCH_USER, TPCH_PASSWORD, query);

    	    for (Tuple t : db) {
    	    	data1.add(t);
			    exactResult += t.getValue(0).getDouble();
    	    }
    	    // The exact population mean, against which every sample estimate is measured. It
    	    // assumes that the count query and this scan see the same N rows.
    	    exactResult /= N;
    	    db.close();
    	    
		    System.out.println("# exact result  = " + exactResult);
		    
    	    // run the samples
    	    System.out.println("#");
    	    System.out.println("# SAMPLESIZE\tAVERAGE ROOT MEAN SQUARE ERROR");
    		// Estimates read column 0, which is the only column the query selects.
    		NumericFunction f = new ColumnValueFunction(0);
    		for (int i = 1; i <= count; i++) {
    	  		int targetSize = i*steps;
    			// The sample is told the population size N in advance together with the target
    			// size. It is reused across repetitions through clear() and is not rebuilt.
    			SequentialSample sample = new SequentialSample(N, targetSize);
    
    			double rmse = 0.0;
    			for (int j=0; j < noSamples; j++) 
    			{   
    				// Each repetition streams the full population through the sample and adds the
    				// squared error of its mean estimate.
    				sample.addAll(data1);    
    				rmse += MathTools.square(sample.estimateAvg(f) - exactResult);
    				
    				// The sample is cleared so that the next repetition starts empty, which keeps
    				// the draws independent.
    				sample.clear();
    			}
    			// RMSE = sqrt(sum / noSamples); for example, squared errors that sum to 4.0 over
    			// 1000 draws give sqrt(0.004) ≈ 0.063.
    			rmse = Math.sqrt(rmse / noSamples);

    			System.out.println(targetSize + "\t" + rmse);
    		}
	    } catch (ClassNotFoundException e) {
	        // Checked driver and SQL errors are rethrown unchecked, which ends the test at once.
	        throw new RuntimeException(e);
	    } catch (SQLException e) {
	        throw new RuntimeException(e);
	    }
	}
	
	/**
	 * This method evaluates the {@link SequentialSample} class. We analyze the
	 * accuracy for real data.
	 */
	public void evaluateAccuracyReal()
	{   
	    // The parameters match test 0, so the two result tables line up by sample size.
	    int noSamples  = 1000;
	    int steps      = 1000;
	    int count      = 9;
	    
	    String query      = "SELECT PD_PRICE_UNITS_EUR FROM DWH_DATA.FACT_PD_OUT_ITM_293";
	    String queryCount = "SELECT COUNT(*) FROM DWH_DATA.FACT_PD_OUT_ITM_293";
	    
	    System.out.println( "# (Test 1) Sigmod06Evaluation.evaluateAccuracyReal()" );
	    System.out.println( "#" );
	    System.out.println( "# noSamples     = " + noSamples );
	    System.out.println( "# steps         = " + steps );
	    System.out.println( "# count         = " + count );
	    System.out.println( "# database      = " + DWH_DBNAME + "@" + DWH_SERVER );
	    System.out.println( "# query         = " + query );
	    System.out.println( "#" );

	    try {
	        // get size of data
	        int N; 

	        // The same count-then-scan scheme as evaluateAccuracySynthetic, run against the second
	        // source through OracleJdbcIterator.
	        OracleJdbcIterator db = new OracleJdbcIterator(DWH_SERVER, DWH_PORT, DWH_DBNAME, DWH_USER, DWH_PASSWORD, queryCount);
	        N = db.next().getValue(0).getInt();
	        db.close();

	        System.out.println( "# relation size = " + N );
	        // The vector is sized to N rows taken from the count query.
	        Vector<Tuple> data1 = new Vector<Tuple>(N);

	        // get exact result
	        double exactResult = 0;
	        db = new OracleJdbcIterator(DWH_SERVER, DWH_PORT, DWH_DBNAME, DWH_USER, DWH_PASSWORD, query);

	        for (Tuple t : db) {
	            data1.add(t);
	            exactResult += t.getValue(0).getDouble();
	        }
	        // The sum over the scanned rows is divided by the row count from the first query.
	        exactResult /= N;
	        db.close();

	    	System.out.println("# exact result  = " + exactResult);

	    	// run the samples
	    	System.out.println("#");
	    	System.out.println("# SAMPLESIZE\tAVERAGE ROOT MEAN SQUARE ERROR");
	    	NumericFunction f = new ColumnValueFunction(0);
	    	for (int i = 1; i <= count; i++) {
	    		int targetSize = i*steps;
	    		// A new SequentialSample is built per target size, with the true population size N
	    		// known in advance.
	    		SequentialSample sample = new SequentialSample(N, targetSize);

	    		double rmse = 0.0;
	    		for (int j=0; j < noSamples; j++) 
	    		{   
	    			sample.addAll(data1);    
	    			rmse += MathTools.square(sample.estimateAvg(f) - exactResult);

	    			sample.clear();
	    		}
	    		rmse = Math.sqrt(rmse / noSamples);

	    		System.out.println(targetSize + "\t" + rmse);
	    	}
	    } catch (ClassNotFoundException e) {
	        throw new RuntimeException(e);
	    } catch (SQLException e) {
	        throw new RuntimeException(e);
	    }
	}
	
	/**
	 * This method computes a (simple) size progression for different classes.
	 * The aim of the methods is to find out how fast different algorithms
	 * recover from an underflow of the sample.
	 */
	public void evaluateSizeProgression()
	{   
	    // The first startAfter operations are inserts only. After that, each operation is a delete
	    // with probability 1/2 (nextInt(2)==0) while the population is not empty, and an insert
	    // otherwise.
	    int    targetSize = 100000;
	    int    minSize    = 80000;
	    int    noOperations = 10000000;
	    int    startAfter   = 1000000;
	    
	    /*
	     * create population and samples
	     */
	    System.out.println( "# (Test 2) Sigmod06Evaluation.evaluateSizeProgression()" );
	    System.out.println( "#" );
	    System.out.println( "# targetSize    = " + targetSize );
	    System.out.println( "# noOperations  = " + noOperations );
	    System.out.println( "# startAfter    = " + startAfter );
	    System.out.println( "# minSize       = " + minSize );
	    System.out.println( "#" );
	    System.out.println( "# OP " + DEL + "POPSIZE" + DEL + "RS" + DEL + "SUB" + DEL + "REC" + DEL + "RP" + DEL + "BSDYN" + DEL + "CAR" );
	    
	    /*
	     * create
	     */
	    List<Tuple>             population         = new Vector<Tuple>(targetSize + 10 * targetSize, 10000);
	    // rs and rsRec are built alike, but only rsRec is recomputed from the population when it
	    // falls below minSize, so comparing their columns shows what recomputation changes.
	    ReservoirSample         rs                 = new ReservoirSample(targetSize);
	    ReservoirSample         rsRec              = new ReservoirSample(targetSize);
	    RandomPairingSample     rsRP               = new RandomPairingSample(null, targetSize, random);
	    
	    // The BSDYN column tracks this sample, and its size can fall during an insert, which is
	    // detected below.
	    BoundedBernoulliSample  bsDyn              = new BoundedBernoulliSample(targetSize);
	    
	    /*
	     * run sampling
	     */
	    System.out.println(0 + DEL + population.size() + DEL + 0 + DEL + 0 + DEL + 0 + DEL + 0 + DEL + 0 + DEL + 0);
	    // Holds the operation index of the latest underflow event for the paired rows printed
	    // around it.
	    int iteration = 0;
	    for (int i=0; i < noOperations; i++) 
	    {
	        /*
	         * delete
	         */
	        if (i >= startAfter && population.size() > 0 && random.nextInt(2) == 0) {
	            /* delete */
	            int index = random.nextInt(population.size());
	            
	            // Swap-with-last deletion: the slot gets the last element, set returns the tuple
	            // that was there (the victim), and the last slot is dropped. This takes constant
	            // time and changes the order, which nothing here depends on because picks are
	            // uniform by index.
	            Tuple t = population.set(index, population.get(population.size()-1));
	            population.remove(population.size()-1);
	            
	            // Every sampler is told about the same deleted tuple, so all of them follow one
	            // population.
	            rs.remove(t);
	            rsRec.remove(t);
	            rsRP.remove(t);
	            bsDyn.remove(t);
	            
	            /* print underflow information */
	            if (rsRec.size() < minSize && minSize < population.size())  
	            {
	                // rsRec has dropped below minSize while the population could still supply more
	                // than minSize tuples. A row is printed before and after recompute at the same
	                // operation number, which shows the drop and the recovery as a vertical step.
	                iteration = i;
	                
	                System.out.println((iteration+1) + DEL + population.size() + DEL + rs.size() + DEL + Math.min(targetSize, population.size()) + DEL + 
	                                   rsRec.size() + DEL + rsRP.size() + DEL + bsDyn.size() + DEL + (population.size() == 0 ? "0" : "100000"));
	                
	                /* recompute sample */
	                rsRec.recompute(population);
	                
	                /* print recomputation information */
	                System.out.println((iteration+1) + DEL + population.size() + DEL + rs.size() + DEL + Math.min(targetSize, population.size()) + DEL + 
                                       rsRec.size() + DEL + rsRP.size() + DEL + bsDyn.size() + DEL + (population.size() == 0 ? "0" : "100000"));
	                
	            }
	        /*
	         * insert
	         */
	        } else {
	            /* insert */
	            int oldSize;
	            int newSize;
                // The tuple is built from the operation index i, and the same object goes to the
                // population and to every sampler.
                Tuple t = TupleFactory.getFixedSchemaTuple(i);

                population.add(t);
                
                rs.add(t);
                rsRec.add(t);
                rsRP.add(t);
                
                // bsDyn's size is read before and after the insert; a smaller size afterwards
                // means this insert made the sample shrink.
                oldSize = bsDyn.size();
                bsDyn.add(t);
                newSize = bsDyn.size();
                
                /* print underflow information */
                if (oldSize > newSize) {
                    iteration = i;

                    // This row puts oldSize in the BSDYN column (the state before the drop), and
                    // the next row shows the reduced size at the same operation number.
                    System.out.println((iteration+1) + DEL + population.size() + DEL + rs.size() + DEL + Math.min(targetSize, population.size()) + DEL + 
                                   rsRec.size() + DEL + rsRP.size() + DEL + oldSize + DEL + (population.size() == 0 ? "0" : "100000"));
                    
                    /* print recomputation information */
                    System.out.println((iteration+1) + DEL + population.size() + DEL + rs.size() + DEL + Math.min(targetSize, population.size()) + DEL + 
                                       rsRec.size() + DEL + rsRP.size() + DEL + bsDyn.size() + DEL + (population.size() == 0 ? "0" : "100000"));
                }
	        }
	        
	        /* print information */
	        if (((i+1) % 10000) == 0 || (i+1) == noOperations || i == 0 ) 
	        {
	            // A progress row is printed every 10000 operations and also after the first and
	            // last. The SUB column holds min(targetSize, population size), the most any sample
	            // without replacement could contain.
	            System.out.println((i+1) + DEL + population.size() + DEL + rs.size() + DEL + Math.min(targetSize, population.size()) + DEL + 
                                   rsRec.size() + DEL + rsRP.size() + DEL + bsDyn.size() + DEL + (population.size() == 0 ? "0" : "100000") );
	        }
	    }    
	}
	
	/**
	 * This method evaluates the CPU times for different classes.
	 */
	public void evaluateCpuTime()
	{   
	    int    targetSize = 100000;
	    int    minSize    = 80000;
	    int    noOperations = 10000000;
	    int    startAfter   = 1000000;
	    // probDelete = d/(d+1): d=1 gives 0.5, and d=3 would give 0.75, which is three deletes per
	    // insert on average.
	    double deletesPerInsert = 1;
	    double probDelete = deletesPerInsert / (deletesPerInsert + 1);
	    
	    /*
	     * create population and samples
	     */
	    System.out.println( "# (Test 3) Sigmod06Evaluation.evaluateCpuTime()" );
	    System.out.println( "#" );
	    System.out.println( "# targetSize    = " + targetSize );
	    System.out.println( "# noOperations  = " + noOperations );
	    System.out.println( "# startAfter    = " + startAfter );
	    System.out.println( "# deletesPerIns = " + deletesPerInsert );
	    System.out.println( "# minSize       = " + minSize );
	    System.out.println( "#" );
	    System.out.println( "# OP " + DEL + "POPSIZE" + DEL + "RS" + DEL + "SUB" + DEL + "REC" + DEL + "RP" + DEL + "BSDYN" + DEL + "CAR" );
	    
	    // The capacity is only a starting size; the vector grows as inserts arrive.
	    Vector<Tuple>           population         = new Vector<Tuple>(Math.max(0, targetSize));
	    
	    // Three identical reservoirs that differ only in upkeep: rs is never repaired, rsSub is
	    // refilled after every delete, and rsRec is recomputed on underflow.
	    ReservoirSample         rs                 = new ReservoirSample(targetSize);
	    ReservoirSample         rsSub              = new ReservoirSample(targetSize);
	    ReservoirSample         rsRec              = new ReservoirSample(targetSize);
	    RandomPairingSample     rsRP               = new RandomPairingSample(null, targetSize, random);
	    
	    BoundedBernoulliSample  bsDyn              = new BoundedBernoulliSample(targetSize);
	    CARSample               car                = new CARSample(targetSize);
	    
	    /*
	     * create timers
	     */
	    Timer tRs     = new Timer();
	    Timer tRsSub  = new Timer();
	    Timer tRsRec  = new Timer();
	    Timer tRsRP   = new Timer();
	    Timer tBsDyn  = new Timer();
	    Timer tCar    = new Timer();        
	    
	    /*
	     * simulate
	     */
	    for (int i=0; i < noOperations; i++) {
	        /*
	         * reset timers if necessary
	         */
	        if (i == startAfter) {
	            // At startAfter all timers are reset, so the warm-up inserts that fill the samples
	            // are not counted and only the mixed phase is measured.
	            tRs.reset();
	            tRsSub.reset();
	            tRsRec.reset();
	            tRsRP.reset();
	            tBsDyn.reset();
	            tCar.reset();
	        }
	        
	        // A delete is possible only after warm-up and with a non-empty population; each such
	        // operation is then a delete with probability probDelete.
	        if (i >= startAfter && population.size() > 0 && random.nextDouble() < probDelete) {
	            /*
	             * delete
	             */
	            /* pick tuple */
	            int index = random.nextInt(population.size());
	            
	            Tuple t = population.set(index, population.get(population.size()-1));
	            population.remove(population.size()-1);
	            
	            /* perform deletions */
	            tRs.resume();
	            // Each algorithm's call sits between its own timer's resume and stop, so each
	            // timer adds up only that algorithm's work across all operations.
	            rs.remove(t);
	            tRs.stop();
	            
	            tRsSub.resume();
	            rsSub.remove(t);
	            tRsSub.stop();
	            
	            tRsRec.resume();
	            rsRec.remove(t);
	            tRsRec.stop();
	            
	            tRsRP.resume();
	            rsRP.remove(t);
	            tRsRP.stop();
	            
	            tBsDyn.resume();
	            bsDyn.remove(t);
	            tBsDyn.stop();
	            
	            tCar.resume();
	            // CARSample.remove also takes the population list. It runs after the tuple has
	            // been removed from that list, so it sees the population without t.
	            car.remove(t, population);
	            tCar.stop();
	            
	            
	            /* refill when necessary */
	            tRsSub.resume();
	            // The refill runs after every delete and is charged to the SUB timer, so rsSub's
	            // reported time includes its upkeep.
	            rsSub.refill(population);
	            tRsSub.stop();
	            
	            // Recomputation runs only when rsRec is below minSize and the population holds
	            // more than minSize tuples; with a population of minSize or fewer, no recompute
	            // happens.
	            if (rsRec.size() < minSize && minSize < population.size()) 
	            {
	                tRsRec.resume();
	                rsRec.recompute(population);
	                tRsRec.stop();
	            }
	            
	        } else {
	            /*
	             * insert
	             */
	            Tuple t = TupleFactory.getFixedSchemaTuple(i);

	            // Inserts go to the population first and then to each timed sampler, in the same
	            // order as in the delete branch.
	            population.add(t);
	            
	            tRs.resume();
	            rs.add(t);
	            tRs.stop();
	            
	            tRsSub.resume();
                rsSub.add(t);
                tRsSub.stop();
                
	            tRsRec.resume();
	            rsRec.add(t);
	            tRsRec.stop();
	            
	            tRsRP.resume();
	            rsRP.add(t);
	            tRsRP.stop();
	            
	            tBsDyn.resume();
	            bsDyn.add(t);
	            tBsDyn.stop();
	            
	            tCar.resume();
	            car.add(t);
	            tCar.stop();
	        }
	        
	        /*
	         * output timing
	         */
	        if (i >= startAfter && (((i-startAfter+1) % 1000) == 0 || (i+1) == noOperations) ) {
	                // Printed every 1000 measured operations and at the end. The first column
	                // counts operations since startAfter, and the others are each timer's
	                // toString.
	                System.out.println((i-startAfter+1) + DEL + population.size() + DEL + tRs.toString() + DEL + tRsSub.toString() + DEL + 
	                    tRsRec.toString() + DEL + tRsRP.toString() + DEL + tBsDyn.toString() + DEL + tCar.toString() );
	        }
	    }
	}

	
	/**
	 * Prints a separator made of "# " followed by 98 dashes.
	 */
	private void printLine()
	{
		System.out.print("# ");
		for (int i = 0; i < 98; i++)  System.out.print("-");
		System.out.println();
	}
	

	/**
	 * Starts the command as a separate process and reads its standard output line by line until
	 * end of stream, so it returns once the command has closed that stream. Lines are echoed only
	 * when verbose is true.
	 */
	private void execute(String command) throws IOException, InterruptedException
	{   
	    boolean verbose = false;
	    
		Process p = Runtime.getRuntime().exec(command);
    	BufferedReader se = new BufferedReader(new InputStreamReader(p.getInputStream()));

    	// Reading every line keeps the process from filling its output buffer. Each line is thrown
    	// away unless it is echoed.
    	for (String buf; (buf = se.readLine()) != null; ) {
            if (verbose)
                System.out.println(buf);
        }
	}
	
	/**
	 * Starts the local database instance through the external start command;
	 * evaluateSpeedWithTriggers and evaluateDB pair it with stopInstance.
	 */
	private void startInstance()throws InterruptedException, IOException 
	{
	    execute("db2start");
	}
		
	/**
	 * Stops the local database instance through the external stop command.
	 */
	private void stopInstance()throws InterruptedException, IOException 
	{
	    execute("db2stop");
	}
		
	/**
	 * Replays an operation sequence against a fresh table R and returns a timer holding only the
	 * statement execution time. A non-null algorithm picks a script that sets up sampling from R
	 * into S, with arguments that depend on it: q for bern, targetSize and q for bern_dynamic, and
	 * targetSize and minSize otherwise. A null algorithm runs with no script. Afterwards the
	 * matching drop script and DROP TABLE R remove what was created, so each call begins from the
	 * same empty schema.
	 */
	private Timer executeSequence(List<Operation> sequence, String algorithm, int targetSize, int minSize, double q) 
		throws SQLException, ClassNotFoundException, IOException, InterruptedException
	{   /*
	     * connect to database
	     */
	    String scriptDir = "/home/user/projects/devel/aos/src/sampling/reservoir/triggers";
		// One timer for the whole sequence; inserts and deletes are added into the same total.
		Timer timer = new Timer();
		// The driver class is loaded by name before getConnection so the JDBC URL can be resolved.
		Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
		Connection con = DriverManager.getConnection("jdbc:db2:dynamic");
		Statement stmt = con.createStatement();
		// VALUE is the primary key and holds the int in column 0 of each tuple, so inserting the
		// same value twice makes executeUpdate throw.
		stmt.executeUpdate("CREATE TABLE R (VALUE INT NOT NULL PRIMARY KEY)");
		/*
		 * create algorithm
		 */
		if (algorithm != null) {
		    if ("bern".equals(algorithm)) {
		        execute(scriptDir + "/create_" + algorithm + ".sh DYNAMIC R S " + q);    
		    } else if ("bern_dynamic".equals(algorithm)) {
				execute(scriptDir +"/create_" + algorithm + ".sh DYNAMIC R S " + targetSize + " " + q);
			} else {
				execute(scriptDir +"/create_" + algorithm + ".sh DYNAMIC R S " + targetSize + " " + minSize);
			}
		}

		/*
		 * create prepared statements
		 */
		PreparedStatement insertStmt = con.prepareStatement("INSERT INTO R VALUES (?)");
		// The statements are prepared once and reused, so each operation only binds a value and
		// executes.
		PreparedStatement deleteStmt = con.prepareStatement("DELETE FROM R WHERE VALUE=?");
		// For rec, sub and car a stored procedure runs after every delete inside the timed
		// section, so its cost counts as part of that delete; for other algorithms callStmt stays
		// null and no extra call is made.
		PreparedStatement callStmt   = null;
		
		if ("rec".equals(algorithm)) {
			callStmt = con.prepareStatement("CALL P_S_SEQUENTIAL()");
		} else if ("sub".equals(algorithm)) {
			callStmt = con.prepareStatement("CALL P_S_SUBSTITUTE()");
		} else if ("car".equals(algorithm)) {
			callStmt = con.prepareStatement("CALL P_S_REFILL()");
		}

		/*
		 * run tests
		 */
		for (Operation o : sequence) {
		    /*
		     * insert
		     */
			if (o.getType() == Operation.INSERT) {
			    // The value is bound before resume, so parameter binding is kept out of the
			    // measured time.
			    insertStmt.setInt(1, o.getTuple().getValue(0).getInt());
			    
				timer.resume();
				insertStmt.executeUpdate();
				timer.stop();

			/*
			 * delete
			 */
			} else {                                                  
			    deleteStmt.setInt(1, o.getTuple().getValue(0).getInt());
			    
				timer.resume();
				deleteStmt.executeUpdate();
				// The procedure call sits inside the same resume/stop pair as the delete, so the
				// delete is timed together with its follow-up work.
				if (callStmt != null) {
					callStmt.executeUpdate();
				}
				timer.stop();
			}
		}

		/*
		 * clean up	
		 */
		insertStmt.close();
		// The statements are closed before the drop script and table drop run.
		deleteStmt.close();
		if (callStmt != null) {
			callStmt.close();
		}
		if (algorithm != null) {
			// The drop script takes only the mode and the sample table name.
			execute(scriptDir + "/drop_" + algorithm + ".sh DYNAMIC S");
		}
		stmt.executeUpdate("DROP TABLE R");
		stmt.close();
		con.close();
		
		return timer;
	}

	/**
	 * This method executes a synthetic set of operations with deletes and inserts in the
	 * database using the different triggers for sampling.
	 */
	public void evaluateSpeedWithTriggers()
	{   /*
	     * parameters
	     */
	    int    targetSize       = 10;
	    // minSize is passed to the creation script for algorithms other than bern and
	    // bern_dynamic.
	    int    minSize          = 8;
	    
	    // The first targetSize operations are inserts that fill the sample. The remaining
	    // noOperations - targetSize operations are randomly mixed inserts and deletes.
	    int    noOperations     = 1000;
	    int    startAfter       = 10;
	    int    count            = 12;
	    int    repetitions      = 1;
	    double qratio           = 0.8;
	    double steps            = 0.1;
	    
	    // Only the listed algorithm names are run, and each must have create_ and drop_ scripts of
	    // that name in scriptDir.
	    String [] algorithms    = new String [] {"car"};
	    
	    /*
	     * create header
	     */
	    System.out.println( "# (Test 4) Sigmod06Evaluation.evaluateSpeedWithTriggers()" );
	    System.out.println( "#" );
	    System.out.println( "# targetSize    = " + targetSize );
	    System.out.println( "# noOperations  = " + noOperations );
	    System.out.println( "# startAfter    = " + startAfter );
	    System.out.println( "# count         = " + count );
	    System.out.println( "# repetitions   = " + repetitions );
	    System.out.println( "# steps         = " + steps );
	    System.out.println( "# qratio        = " + qratio );
	    System.out.println( "#" );
	    System.out.println( "# ALGORITHM " + DEL + "DELPERINS" + DEL + "TIME" );

	    /*
	     * run tests
	     */
	    for (int rep = 0; rep < repetitions; rep++) {
    		// The delete ratio runs from 0 to (count-1)*steps: c=0..11 gives 0.0 to 1.1, and at
    		// 1.1 probDelete = 1.1/2.1 ≈ 0.524.
    		for (int c = 0; c < count; c++) {
    			// c*steps is floating point, so printed ratios can show rounding such as
    			// 0.30000000000000004.
    			double deletesPerInsert = c*steps;
    			double probDelete = deletesPerInsert / (deletesPerInsert + 1);
    			
    			/*
    			 * create operation sequence and estimate q
    			 */
    			List<Operation> sequence   = new ArrayList<Operation>(noOperations);
    			// The capacity guesses the final population as noOperations*(1-d); for d=0.3 that
    			// is 700 of 1000 operations, and for d ≥ 1 the guess is zero or negative, so
    			// targetSize is used.
    			List<Tuple>     population = new ArrayList<Tuple>(Math.max((int)(noOperations*(1-deletesPerInsert)), targetSize));
    			// The sequence begins with targetSize inserts of tuples 0..targetSize-1.
    			for (int i = 0; i < targetSize; i++) {
    			    Tuple t     = TupleFactory.getFixedSchemaTuple(i);
    			    
    				sequence.add(new Operation(Operation.INSERT, t));
    				population.add(t);
    			}
    			
    			// Tuple ids continue from targetSize, so each insert's id is its position i in the
    			// sequence.
    			for (int i = targetSize; i < noOperations; i++) {
    			    /* delete */
    			    if (population.size() > 0 && random.nextDouble() < probDelete) {
    			        int index = random.nextInt(population.size());
    			        
    			        // The tuple removed by swap-with-last is the one recorded in the delete
    			        // operation, so the replay deletes a value that is currently in R.
    			        Tuple t = population.set(index, population.get(population.size()-1));
    			        sequence.add(new Operation(Operation.DELETE, t));
    					population.remove(population.size()-1);
    					
                    /* insert */
    				} else {
    				    Tuple t = TupleFactory.getFixedSchemaTuple(i);
    				    
    					sequence.add(new Operation(Operation.INSERT, t));
    					population.add(t);
    				}
    			}
    			
    			/*
    			 * estimate q and clean up
    			 */
    			double q = (double)targetSize/population.size();
    			// q is targetSize over the final population size, for example 10/400 = 0.025. The
    			// list is then dropped so it can be collected before gc() runs.
    			population = null;

    			/*
    			 * run operation sequences
    			 */
    			try {
    				// Any exception in the block skips the rest of the algorithms for this delete
    				// ratio, and the loop goes on with the next ratio.
    				for (String algorithm : algorithms) 
    				{   /*
    				     * reboot database
    				     */
    				    stopInstance();
    					// The instance is stopped and started, gc() is requested and the thread
    					// sleeps 10 seconds before each algorithm, so every replay begins on a
    					// newly started instance.
    					startInstance();
    					Runtime.getRuntime().gc();
    					Thread.sleep(10000);
    					/*
    					 * run sequence
    					 */
    					Timer timer;
    					// bern_dynamic receives the fixed qratio, while every other algorithm
    					// receives the q derived from the generated sequence.
    					if ("bern_dynamic".equals(algorithm)) {
    						timer = executeSequence(sequence, algorithm, targetSize, minSize, qratio);    
    					} else {
    						timer = executeSequence(sequence, algorithm, targetSize, minSize, q);
    					}
    					// Each row holds the algorithm, the delete ratio and the timer's
    					// accumulated time for the whole replay.
    					System.out.println(algorithm  + DEL + deletesPerInsert + DEL + timer);
    				}
    			} catch (InterruptedException e) {
    				// Errors are printed and the test continues; nothing is rethrown.
    				e.printStackTrace();
    			} catch (IOException e) {
    				e.printStackTrace();
    			} catch (SQLException e) {
    				e.printStackTrace();
    			} catch (ClassNotFoundException e) {
    				e.printStackTrace();
    			}
    		}
	    }
	}
	 
	/**
	 * This method runs a set of random operations to measure the different performance measures
	 * (like number of lookup operations) of the different algorithms.
	 */
	private void evaluatePerformance()
	{   
	    /*
	     * parameters
	     */
	    int    targetSize       = 100000;
	    // Recomputation is triggered below minSize, and the BoundedBernoulliSample gets qratio as
	    // its third argument.
	    int    minSize          = 80000;
	    int    noOperations     = 10000000;
	    int    startAfter       = 200000;
	    // Delete-per-insert ratios; the largest, 1.00, gives probDelete 0.5, so the population
	    // then drifts with no net growth on average.
	    double [] dirs          = new double [] {0.00, 0.01, 0.05, 0.1, 0.2, 0.3, 0.4, 0.5, 0.6, 0.7, 0.8, 0.9, 0.95, 0.99, 1.00};
	    int    repetitions      = 1000;
	    double qratio           = 0.8;
	    
	    /*
	     * create header
	     */
	    System.out.println( "# (Test 5) Sigmod06Evaluation.evaluatePerformance()" );
	    System.out.println( "#" );
	    System.out.println( "# targetSize    = " + targetSize );
	    System.out.println( "# noOperations  = " + noOperations );
	    System.out.println( "# startAfter    = " + startAfter );
	    System.out.println( "# repetitions   = " + repetitions );
	    System.out.print(   "# dirs          = " );
	    for (double deletesPerInsert : dirs) {
	        System.out.print( deletesPerInsert + " " );
	    }
	    System.out.println();
	    System.out.println( "# minSize       = " + minSize );
	    System.out.println( "# qratio        = " + qratio );
	    System.out.println( "#" );
	    
	    System.out.println( "# ALGORITHM " + DEL + "DELPERINS" + DEL + "NOSAMPLE" + DEL + 
	        "NOPOP" + DEL + "NORANDOM" + DEL + "AVGSIZE" + DEL + "AVGMISS" );

	    /*
	     * run different configurations
	     */
	    for (int rep = 0; rep < repetitions; rep++) {
	        // All six samplers are rebuilt for every ratio and repetition, so their counters start
	        // at zero for each printed block.
	        for (double deletesPerInsert : dirs) 
	        {
	            // As in evaluateCpuTime, probDelete = d/(d+1); d=0.05 gives about 0.0476.
	            double probDelete = deletesPerInsert / (deletesPerInsert + 1);

	            /*
	             * create samples
	             */
	            ReservoirSample         rs             = new ReservoirSample(null, targetSize, random);
	            ReservoirSample         rsSub          = new ReservoirSample(null, targetSize, random);
	            ReservoirSample         rsRec          = new ReservoirSample(null, targetSize, random);
	            RandomPairingSample     rsRP           = new RandomPairingSample(null, targetSize, random);
	            BoundedBernoulliSample  bsDyn          = new BoundedBernoulliSample(null, targetSize, qratio);
	            CARSample               car            = new CARSample(targetSize);

	            /*
	             * perform operations
	             */
	            Timer timer = new Timer();
	            // This timer measures wall time for the whole configuration and is printed as a
	            // comment line after the statistics.
	            timer.start();

	            // The size and shortfall sums are longs: 10^7 operations each adding up to 10^5
	            // can reach 10^12, far beyond int.
	            long sizeRs     = 0;
	            long missRs     = 0;

	            long sizeRsSub  = 0;
	            long missRsSub  = 0;

	            long sizeRsRec  = 0;
	            long missRsRec  = 0;

	            long sizeRsRP   = 0;
	            long missRsRP   = 0;

	            long sizeBsDyn  = 0;
	            long missBsDyn  = 0;

	            long sizeCar    = 0;
	            long missCar    = 0;

	            /*
	             * create population (for efficient deletes)
	             */
	            List<Tuple> population = new ArrayList<Tuple>(Math.max((int)(noOperations*(1-deletesPerInsert)), targetSize));
	            
	            /*
	             * run operations
	             */
	            for (int i=0; i < noOperations; i++) 
	            {
	                // No deletes happen before startAfter, so the samplers first reach their
	                // target size under inserts only.
	                if (i >= startAfter && population.size() > 0 && random.nextDouble() < probDelete) {
	                    /*
	                     * delete
	                     */
	                    int index = random.nextInt(population.size());
	                    
	                    // Swap-with-last removal; t is the deleted tuple, passed on to every
	                    // sampler.
	                    Tuple t   = population.set(index, population.get(population.size()-1));
	                    population.remove(population.size()-1);
	                    
	                    rs.remove(t);
	                    rsSub.remove(t);
	                    rsRec.remove(t);
	                    rsRP.remove(t);
	                    bsDyn.remove(t);
	                    // CARSample.remove receives the population after t has left it.
	                    car.remove(t, population);

	                    // rsSub is refilled from the population after each delete, whether or not
	                    // it is below target.
	                    rsSub.refill(population);

	                    // rsRec is recomputed only when it is below minSize and the population
	                    // exceeds minSize.
	                    if (rsRec.size() < minSize && minSize < population.size()) {
	                        rsRec.recompute(population);
	                    }

	                } else {
	                    /*
	                     * insert
	                     */
	                    Tuple t = TupleFactory.getFixedSchemaTuple(i);
	                    population.add(t);

	                    rs.add(t);
	                    rsSub.add(t);
	                    rsRec.add(t);
	                    rsRP.add(t);
	                    bsDyn.add(t);
	                    car.add(t);
	                }
	                
	                /*
	                 * update statistics
	                 */
	                int maxSize = Math.min(targetSize, population.size());
	                
	                // maxSize = min(targetSize, population size) is the largest size a sample
	                // without replacement can reach now. Shortfall is maxSize minus the size; for
	                // example, a population of 90000 and a sample of 85000 add 5000.
	                sizeRs    += rs.size();
	                missRs    += maxSize - rs.size();

	                sizeRsSub += rsSub.size();
	                missRsSub += maxSize - rsSub.size();

	                sizeRsRec += rsRec.size();
	                missRsRec += maxSize - rsRec.size();

	                sizeRsRP  += rsRP.size();
	                missRsRP  += maxSize - rsRP.size();

	                sizeBsDyn += bsDyn.size();
	                missBsDyn += maxSize - bsDyn.size();

	                sizeCar   += car.size();
	                // CAR's shortfall is measured against targetSize, not maxSize, so it also
	                // counts the gap when the population itself is smaller than targetSize.
	                missCar   += targetSize - car.size();
	            }

	            /*
	             * write out statistics
	             */
	            System.out.println("RS"     + DEL + deletesPerInsert + DEL + rs.getNoModifications()    + DEL + rs.getNoPopulationAccesses()    + DEL + rs.getNoRandom()    + DEL + sizeRs    / (double)noOperations  + DEL + missRs    / (double)noOperations);
	            System.out.println("SUB"    + DEL + deletesPerInsert + DEL + rsSub.getNoModifications() + DEL + rsSub.getNoPopulationAccesses() + DEL + rsSub.getNoRandom() + DEL + sizeRsSub / (double)noOperations  + DEL + missRsSub / (double)noOperations);
	            System.out.println("REC"    + DEL + deletesPerInsert + DEL + rsRec.getNoModifications() + DEL + rsRec.getNoPopulationAccesses() + DEL + rsRec.getNoRandom() + DEL + sizeRsRec / (double)noOperations  + DEL + missRsRec / (double)noOperations);
	            System.out.println("RP"     + DEL + deletesPerInsert + DEL + rsRP.getNoModifications()  + DEL + rsRP.getNoPopulationAccesses()  + DEL + rsRP.getNoRandom()  + DEL + sizeRsRP  / (double)noOperations  + DEL + missRsRP  / (double)noOperations);
	            System.out.println("BSDYN"  + DEL + deletesPerInsert + DEL + bsDyn.getNoModifications() + DEL + bsDyn.getNoPopulationAccesses() + DEL + bsDyn.getNoRandom() + DEL + sizeBsDyn / (double)noOperations  + DEL + missBsDyn / (double)noOperations);
	            System.out.println("CAR"    + DEL + deletesPerInsert + DEL + car.getNoModifications()   + DEL + car.getNoPopulationAccesses()   + DEL + car.getNoRandom()   + DEL + sizeCar   / (double)noOperations  + DEL + missCar   / (double)noOperations);

	            // The timer stops after printing, so the printed time also includes formatting the
	            // statistics.
	            timer.stop();
	            System.out.println("# " + timer.toString());
	            
	            System.out.flush();
	        }
	    }
	}
	
	/**
	 * Cost weights for the resize model: f multiplies by ta and g by tb, and evaluateResize
	 * applies f to counted draws and g to counted additions.
	 */
	private double ta = 10;
	private double tb = 1;
	
	/**
	 * The cost of m draws, linear at ta each.
	 */
	private double f(double m) 
	{
	    return ta*m; 
	}
	
	/**
	 * Expected draw cost of growing a reservoir from M to min(u, M') distinct tuples out of R,
	 * where u ~ Binomial(R, q). Drawing with rejection from R ids needs about R*(H(R-M) - H(R-u))
	 * draws, with H estimated by aharmonic. The loop weights that by pdf(u) for u from M+1 up to,
	 * but not including, min(R, M'). When R > M', all mass at u ≥ M' is added once through 1 -
	 * cdf(M'-1) with the count capped at M'.
	 */
	private double C1(double q, int M, int Mprime, int R) 
	{   
	    // A fresh Binomial(R, q) on the shared Mersenne Twister; only its pdf and cdf are used
	    // here, so no random numbers are drawn.
	    Binomial b = new Binomial(R, q, random.getMersenneTwister());

	    double result = 0.0;
	    // H(R-M) is computed once because every term subtracts it; the gamma constants of the two
	    // estimates cancel in the difference.
	    double aharmonicRM = aharmonic(R-M);

	    for (int u = M+1; u < Math.min(R, Mprime); u++) {
	        result += (aharmonicRM - aharmonic(R-u)) * b.pdf(u);
	    }
	    if (R > Mprime) {
	        result += (aharmonicRM - aharmonic(R-Mprime)) * (1.0- b.cdf(Mprime-1));
	    }
	    // The sum of harmonic differences times R gives the expected number of draws, which f
	    // turns into a cost.
	    result *= R;
	    
	    return f(result);
	}

	/**
	 * The mean-value form of C1: u is replaced by qR capped at M'. It is 0 when qR ≤ M, since no
	 * draws past M are needed. Example with R=1,000,000, q=0.15, M=100000 and M'=200000:
	 * qR=150000, so the result is f(R*(H(900000) - H(850000))) = 10 * 10^6 * ln(900000/850000) ≈
	 * 10 * 10^6 * 0.0572 ≈ 571,600.
	 */
	private double aC1(double q, int M, int Mprime, int R) 
	{
	    // The draw target is rounded to an int before aharmonic, which accepts int arguments.
	    return q*R <= M ? 0 : f(R*(aharmonic(R-M) - aharmonic((int)Math.round(R-Math.min(q*R, Mprime)))));
	}
	
	/**
	 * The cost of m additions, linear at tb each.
	 */
	private double g(double m) 
	{
	    return tb*m;
	}
	
	/**
	 * Expected cost of topping up: if u < M' tuples were reached, M'-u more must pass a
	 * Bernoulli(q) filter, which needs (M'-u)/q additions on average. The loop weights M'-u by
	 * pdf(u) for u below M', and dividing by q once afterwards is the same as dividing each term.
	 */
	private double C2(double q, int M, int Mprime, int R) 
	{   
	    Binomial b = new Binomial(R, q, random.getMersenneTwister());
	    double result = 0;
	    // Terms with u ≥ M' contribute nothing because the reservoir already holds M' tuples.
	    for (int u=0; u < Mprime; u++) {
	        result += (Mprime - u)*b.pdf(u);
	    }
	    result /= q;
	    
	    return g(result);
	}

	/**
	 * The mean-value form of C2 with u = qR. Example: q=0.1 and R=1,000,000 give qR=100000, and
	 * (200000-100000)/0.1 = 1,000,000 additions, times tb=1.
	 */
	private double aC2(double q, int M, int Mprime, int R) 
	{
	    return q * R >= Mprime ? 0 : g((Mprime - q*R) / q);
	}

	/**
	 * Estimates the harmonic number H(x) as ln x plus the Euler–Mascheroni constant; x=100 gives
	 * 4.6052+0.5772 = 5.1824 against the exact 5.1874.
	 */
	private double aharmonic(int x) 
	{
	    double gamma = 0.57721566490153286060651209008240243;
	    return (Math.log(x) + gamma);
	}
	
	/**
	 * Exact expected cost, the sum of the two binomial-weighted phases, printed in the C column.
	 */
	private double C(double q, int M, int Mprime, int R) 
	{
	    return C1(q, M, Mprime, R) + C2(q, M, Mprime, R);
	}

	/**
	 * Approximate cost from the mean-value forms, used to choose q and printed in the AC column.
	 */
	private double aC(double q, int M, int Mprime, int R) 
	{
	    return aC1(q, M, Mprime, R) + aC2(q, M, Mprime, R);
	}
	
	/**
	 * For each population size R, chooses a rate q from the cost model, then simulates the two
	 * phases the model prices. First, distinct tuples are drawn until the reservoir reaches a
	 * Binomial(R, q) target capped at M', counting draws past M. Second, a Bernoulli sample at
	 * rate q is topped up to M', counting additions. Each row compares the predicted costs aC and
	 * C with the measured f(noPop) + g(noAdd).
	 */
	private void evaluateResize()
	{
	    // One placeholder tuple is offered again and again in the top-up phase; only the number of
	    // offers is counted.
	    Tuple dummy = TupleFactory.getFixedSchemaTuple(-1);
	    
	    // Population sizes run from 200000 to 3000000 in steps of 100000, which is 29 sizes per
	    // repetition.
	    int startWith    = 200000;
        int endWith      = 3000000;
        int stepSize     = 100000;
        
        int M            = 100000;
        int Mprime       = 200000;
        
        int repetitions  = 1000;

        /*
         * print header
         */
        System.out.println( "# (Test 6) Sigmod06Evaluation.evaluateResize()" );
        System.out.println( "#" );
        System.out.println( "# M             = " + M );
        System.out.println( "# M'            = " + Mprime );
        System.out.print(   "# pop sizes     = " + startWith + "..." + endWith + ", step " + stepSize );
        System.out.println();
        System.out.println( "# repetitions   = " + repetitions );
        System.out.println( "#" );
        System.out.println( "# ta            = " + ta );
        System.out.println( "# tb            = " + tb);
        System.out.println( "#" );
        System.out.println( "# POPSIZE " + DEL + "q" + DEL + "AC" + DEL + "C" + DEL + "REALCOST" + DEL + "NOPOP" + DEL + "NOADD" + DEL + "QCHOICE");

        /*
         * perform tests
         */
        Binomial b = new Binomial(10, 0.1, random.getMersenneTwister());
        
        for (int rep = 0; rep < repetitions; rep++ ) {
    	    for (int size = startWith; size <= endWith; size+=stepSize) {
    	        /*
    	         * perform simulation step
    	         */
    	        int noPop        = 0;
    	        int noAdd        = 0;
    	        // R is set to the current population size and used in the q formula.
    	        int R            = size;
                // temp = ta*R / (tb*M') is the ratio of draw cost to addition cost, scaled by
                // population size against target.
                double temp = (ta*R) / (tb*Mprime);
    	        // q is the positive root of temp*q^2 + q - 1 = 0. For R=200000: temp =
    	        // 10*200000/200000 = 10, so q = (sqrt(41) - 1)/20 ≈ (6.403 - 1)/20 ≈ 0.270.
    	        double q    = (Math.sqrt(1+4*temp)-1) / (2*temp);
    	        // The approximate cost at this first q is the baseline for the two checks below.
    	        double ac   = aC(q, M, Mprime, size);

    	        String qchoice = "q0";

                // q is replaced by M/R when it lies outside (0, 1] or when M/R has lower
                // approximate cost. The next check may then replace it by M'/R. qchoice records
                // which of q0, M and Mp was kept.
                if (q > 1 || q <= 0 || aC((double)M/R, M, Mprime, size) < ac) {
                    qchoice = "M";
                    q = (double)M/R;
                    ac = aC(q, M, Mprime, R);
                } 
                // The tie goes to M'/R, since <= switches even at equal cost.
                if (aC((double)Mprime/R, M, Mprime, size) <= ac) {
                    qchoice = "Mp";
                    q = (double)Mprime/R;
                    ac = aC(q, M, Mprime, R);
                }

                // nextInt(size, q) draws the phase-one target x from Binomial(size, q) with the
                // given parameters, not those b was constructed with.
                int x = b.nextInt(size, q);

                // The reservoir holds at most M' tuples, so a larger x is capped.
                if (x > Mprime) {
    	            x = Mprime;
    	        }

                // The reservoir is created with capacity M' and is filled only up to x ≤ M'.
                Reservoir r = new Reservoir(Mprime);

                // Random ids from 0..size-1 are drawn until x distinct tuples are held, so more
                // draws are needed as the reservoir fills; this is the cost C1 models.
                while (r.size() < x) {
                    Tuple t = TupleFactory.getFixedSchemaTuple(random.nextInt(size));

                    // Only draws made once the reservoir holds at least M tuples are counted,
                    // matching the model's start at M.
                    if (r.size() >= M) {
                        noPop++;
                    }

                    // Ids already present are rejected, so the reservoir holds distinct tuples.
                    if (!r.contains(t)) {
                        r.add(t);
                    }
                }
                
                // Phase two runs only when x fell short of M'. The reservoir contents are copied
                // into drawn, which is handed to the Bernoulli sample, and the count is set to the
                // population size before dummy tuples are offered.
                if (x < Mprime) {
                    List<Tuple> drawn = new ArrayList<Tuple>(Mprime);
                    BernoulliSample  b1 = new BernoulliSample(null, q, MyRandom.getInstance(), drawn);
                    // setCount(size) is called before any offer, with the population size R.
                    b1.setCount(size);
                    for (Tuple t : r) {
                        drawn.add(t);
                    }

                    // The loop ends once b1 reports M' tuples; noAdd counts every offer, accepted
                    // or not, which is the quantity C2 prices.
                    while (b1.size() < Mprime) {
                        b1.add(dummy);
                        noAdd++;
                    }
                }

                // Columns: population size, the chosen q, approximate and exact model cost,
                // measured cost f(noPop)+g(noAdd), the raw counts, and the q choice.
                System.out.println(size + DEL + q + DEL + ac + DEL + C(q, M, Mprime, size) + DEL + (f(noPop) + g(noAdd)) + DEL + noPop + DEL + noAdd + DEL + qchoice);
            }
        }
	}

	/**
	 * Measures the average time of a point lookup in a large table R against a point update in a
	 * small table S. Both tables are built first, and the instance is restarted before each
	 * measured phase. The two averages are printed on one tab-separated line.
	 */
	private void evaluateDB()
	{
	    // R gets 5,000,000 rows and S gets 100,000; each phase runs rep=1000 random statements.
	    int popSize = 5000000;
	    int sampleSize = 1000 * 100;
	    
	    int rep = 1000;
	    System.out.println( "# (Test 7) Sigmod06Evaluation.evaluateDB()" );
	    System.out.println( "#" );
	    System.out.println( "# population sz = " + popSize );
	    System.out.println( "# sample size   = " + sampleSize );
	    System.out.println( "# repetions     = " + rep );
	    System.out.println( "#" );
	    System.out.println( "# POPACCESS" + DEL + "SAMPLEACCESS" );
	    
	    try {
	        Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
    	    Connection con = DriverManager.getConnection("jdbc:db2:dynamic");
    	    Statement  stmt = con.createStatement();
    	    
    	    /*
    	     * create population and sample table
    	     */
    	    try {
        	    // If a CREATE or INSERT fails, for instance because the table already exists, the
        	    // inner catch prints the error and measurement goes on with whatever tables are
        	    // present.
        	    stmt.executeUpdate("CREATE TABLE R(ID int not null, VALUE char(128))");
        	    
        	    PreparedStatement pstmt = con.prepareStatement("INSERT INTO R VALUES (?,?)");
        	    for (int i=0; i < popSize; i++) {
        	        pstmt.setInt(1, i);
        	        pstmt.setString(2, Integer.toString(random.nextInt()));
        	        pstmt.executeUpdate();
        	    }    
        	    pstmt.close();
        	    
        	    // The primary key on ID is added after all rows are loaded, which gives the ID
        	    // lookups below an index.
        	    stmt.executeUpdate("ALTER TABLE R ADD CONSTRAINT pk_R primary key (ID)");
        	    	    	    
        	    stmt.executeUpdate("CREATE TABLE S(ID int not null, VALUE char(128))");
        	    
        	    pstmt = con.prepareStatement("INSERT INTO S VALUES (?,?)");
        	    for (int i=0; i < sampleSize; i++) {
        	        pstmt.setInt(1, i);
        	        pstmt.setString(2, Integer.toString(random.nextInt()));
        	        pstmt.executeUpdate();
        	    }    
        	    pstmt.close();
        	    
        	    stmt.executeUpdate("ALTER TABLE S ADD CONSTRAINT pk_S primary key (ID)");
    	    } catch (SQLException e) {
    	        System.out.println(e.getStackTrace());
    	    }
    	    
    	    /*
    	     * reboot instance
    	     */
    	    stopInstance();
    	    // The connection is opened before the restart and is reused afterwards.
    	    startInstance();
    	    Thread.sleep(5000);
    	    
    	    /*
    	     * select query on population
    	     */
    	    Timer timer = new Timer();
    	    // Only executeQuery and the first next() are timed; binding a random ID in
    	    // 0..popSize-1 happens before resume.
    	    PreparedStatement pstmt = con.prepareStatement("SELECT * FROM R WHERE ID=?");
    	    for (int i=0; i < rep; i++) {
    	        pstmt.setInt(1, random.nextInt(popSize));
    	        timer.resume();
    	        ResultSet rs = pstmt.executeQuery();
    	        rs.next();
    	        timer.stop();
    	    }
    	    pstmt.close();
    	    
    	    // The average per lookup is total elapsed time over rep, ended by a tab so the update
    	    // average follows on the same line.
    	    System.out.print(((double)timer.getElapsedTime() / (double)rep) + "\t");
    	    
    	    /*
             * reboot instance
             */
            stopInstance();
            startInstance();
            Thread.sleep(5000);
    	    /*
    	     * update query on sample
    	     */
    	    timer.reset();
    	    // The same timer is reset and reused for the updates, each of which sets a new random
    	    // value for a random ID in 0..sampleSize-1.
    	    pstmt = con.prepareStatement("UPDATE S SET VALUE=? WHERE ID=?");
    	    for (int i=0; i < rep; i++) {
    	        pstmt.setString(1, Integer.toString(random.nextInt()));
    	        pstmt.setInt(2, random.nextInt(sampleSize));
    	        timer.resume();
    	        pstmt.executeUpdate();
    	        timer.stop();
    	    }
    	    pstmt.close();
    	    // The update average ends the output line.
    	    System.out.println(((double)timer.getElapsedTime() / (double)rep));
    	    
    	    stmt.close();
    	    con.close();
    	    
	    } catch (ClassNotFoundException e) {
	        // All checked errors are printed and the method returns without rethrowing.
	        e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
	}

    /**
     * Like evaluatePerformance, but after a prefill of startAfter inserts the operations come in
     * clusters of clusterSize deletes or inserts. A coin flip picks the cluster type. Statistics
     * are updated once per cluster, and an extra RandomPairingSample (rsRPR) is refilled on
     * underflow.
     */
    private void evaluatePerformanceCluster()
    {   
        /*
         * parameters
         */
        int    targetSize       = 100000;
        int    minSize          = 80000;
        // startAfter is the number of prefill inserts here, not a warm-up threshold inside the
        // loop.
        int    startAfter       = 10000000;
        // noOperations is 2^23, and every cluster size is a power of two up to 2^20, so the loop
        // always ends on a whole cluster; at 2^20 that means 8 clusters.
        int    noOperations     = 8388608;
        // Cluster sizes double from 1 to 2^20, so each repetition prints 21 blocks.
        int [] clusterSizes     = new int [] {1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096, 8192, 16384, 32768, 65536, 131072, 262144, 524288, 1048576};
        int    repetitions      = 1000;
        double qratio           = 0.8;
        
        /*
         * create header
         */
        System.out.println( "# (Test 8) Sigmod06Evaluation.evaluatePerformanceCluster()" );
        System.out.println( "#" );
        System.out.println( "# targetSize    = " + targetSize );
        System.out.println( "# startAfter    = " + startAfter );
        System.out.println( "# noOperations  = " + noOperations );
        System.out.println( "# repetitions   = " + repetitions );
        System.out.print(   "# cluster sizes = " );
        for (int c : clusterSizes) {
            System.out.print( c + " " );
        }
        System.out.println();
        System.out.println( "# minSize       = " + minSize );
        System.out.println( "# qratio        = " + qratio );
        System.out.println( "#" );
        
        System.out.println( "# ALGORITHM " + DEL + "CLUSTERSIZE" + DEL + "NOSAMPLE" + DEL + 
            "NOPOP" + DEL + "NORANDOM" + DEL + "AVGSIZE" + DEL + "AVGMISS" );

        /*
         * run different configurations
         */
        for (int rep = 0; rep < repetitions; rep++) {
            for (int clusterSize : clusterSizes) 
            {

                /*
                 * create samples
                 */
                ReservoirSample         rs             = new ReservoirSample(null, targetSize, random);
                ReservoirSample         rsSub          = new ReservoirSample(null, targetSize, random);
                ReservoirSample         rsRec          = new ReservoirSample(null, targetSize, random);
                RandomPairingSample     rsRP           = new RandomPairingSample(null, targetSize, random);
                // A second RandomPairingSample that differs from rsRP only by the refill applied
                // after delete clusters.
                RandomPairingSample     rsRPR          = new RandomPairingSample(null, targetSize, random);
                BoundedBernoulliSample  bsDyn          = new BoundedBernoulliSample(null, targetSize, qratio);
                CARSample               car            = new CARSample(targetSize);

                /*
                 * perform operations
                 */
                Timer timer = new Timer();
                // Wall time for prefill, clustered phase and output together, printed as a comment
                // line.
                timer.start();

                long sizeRs     = 0;
                long missRs     = 0;

                long sizeRsSub  = 0;
                long missRsSub  = 0;

                long sizeRsRec  = 0;
                long missRsRec  = 0;

                long sizeRsRP   = 0;
                long missRsRP   = 0;

                long sizeRsRPR  = 0;
                long missRsRPR  = 0;

                long sizeBsDyn  = 0;
                long missBsDyn  = 0;

                long sizeCar    = 0;
                long missCar    = 0;

                // The number of clusters processed and the denominator for the averages;
                // clusterSize 1024 gives 8388608/1024 = 8192.
                int  count      = 0;

                /*
                 * create population (for efficient deletes)
                 */
                List<Tuple> population = new ArrayList<Tuple>(startAfter + noOperations);

                /*
                 * fill samples with some tuples
                 */
                for (int i=0; i < startAfter; i++) {
                    // Every sampler gets the same startAfter prefill tuples with ids
                    // 0..startAfter-1. The performance counters are cleared afterwards, so the
                    // printed numbers cover only the clustered phase.
                    Tuple t = TupleFactory.getFixedSchemaTuple(i);
                    population.add(t);
                    
                    rs.add(t);
                    rsSub.add(t);
                    rsRec.add(t);
                    rsRP.add(t);
                    rsRPR.add(t);
                    bsDyn.add(t);
                    car.add(t);
                }
               
                /*
                 * reset performance counters
                 */
                rs.clearPerformanceCounters();
                rsSub.clearPerformanceCounters();
                rsRec.clearPerformanceCounters();
                rsRP.clearPerformanceCounters();
                rsRPR.clearPerformanceCounters();
                bsDyn.clearPerformanceCounters();
                car.clearPerformanceCounters();
                
                /*
                 * run operations
                 */
                for (int i=startAfter; i < startAfter + noOperations; i+=clusterSize) 
                {
                    // A delete cluster needs the population to exceed clusterSize, so removing
                    // clusterSize tuples leaves at least one; otherwise the cluster is an insert.
                    if (population.size() > clusterSize && random.nextInt(2) == 0) {
                        /*
                         * delete
                         */
                        for (int j=0; j < clusterSize; j++) {
                            int index = random.nextInt(population.size());
                            
                            // Swap-with-last removal, repeated clusterSize times; each victim goes
                            // to every sampler before the next pick.
                            Tuple t = population.set(index, population.get(population.size()-1));
                            population.remove(population.size()-1);
                            
                            rs.remove(t);
                            rsSub.remove(t);
                            rsRec.remove(t);
                            rsRP.remove(t);
                            rsRPR.remove(t);
                            bsDyn.remove(t);
                            car.remove(t, population);
                        }
                        
                        // Refill and recompute run once after the whole delete cluster, not after
                        // each delete, so a sample can lose up to clusterSize tuples before
                        // repair.
                        rsSub.refill(population);
                        
                        // rsRec and rsRPR are repaired only below minSize while the population
                        // still exceeds minSize.
                        if (rsRec.size() < minSize && minSize < population.size()) {
                            rsRec.recompute(population);
                        }
                        
                        if (rsRPR.size() < minSize && minSize < population.size()) {
                            rsRPR.refill(population);
                        }

                    } else {
                        /*
                         * insert
                         */
                        for (int j=0; j < clusterSize; j++) {
                            // Ids i+j continue from startAfter, and i advances by clusterSize, so
                            // ids never repeat across clusters.
                            Tuple t = TupleFactory.getFixedSchemaTuple(i+j);
                            population.add(t);

                            rs.add(t);
                            rsSub.add(t);
                            rsRec.add(t);
                            rsRP.add(t);
                            rsRPR.add(t);
                            bsDyn.add(t);
                            car.add(t);
                        }
                    }
                    
                    /*
                     * update statistics
                     */
                    int maxSize = Math.min(targetSize, population.size());
                    
                    // maxSize and the sums are updated once per cluster, so each cluster weighs
                    // the same in the averages whatever its size.
                    sizeRs    += rs.size();
                    missRs    += maxSize - rs.size();

                    sizeRsSub += rsSub.size();
                    missRsSub += maxSize - rsSub.size();

                    sizeRsRec += rsRec.size();
                    missRsRec += maxSize - rsRec.size();

                    sizeRsRP  += rsRP.size();
                    missRsRP  += maxSize - rsRP.size();

                    sizeRsRPR += rsRPR.size();
                    missRsRPR += maxSize - rsRPR.size();

                    sizeBsDyn += bsDyn.size();
                    missBsDyn += maxSize - bsDyn.size();

                    sizeCar   += car.size();
                    missCar   += targetSize - car.size();
                    
                    // count matches the number of statistics updates, so the printed averages
                    // below divide by it and not by noOperations.
                    count++;
                }

                /*
                 * write out statistics
                 */
                System.out.println("RS"     + DEL + clusterSize + DEL + rs.getNoModifications()    + DEL + rs.getNoPopulationAccesses()    + DEL + rs.getNoRandom()    + DEL + sizeRs    / (double)count  + DEL + missRs    / (double)count);
                System.out.println("SUB"    + DEL + clusterSize + DEL + rsSub.getNoModifications() + DEL + rsSub.getNoPopulationAccesses() + DEL + rsSub.getNoRandom() + DEL + sizeRsSub / (double)count  + DEL + missRsSub / (double)count);
                System.out.println("REC"    + DEL + clusterSize + DEL + rsRec.getNoModifications() + DEL + rsRec.getNoPopulationAccesses() + DEL + rsRec.getNoRandom() + DEL + sizeRsRec / (double)count  + DEL + missRsRec / (double)count);
                System.out.println("RP"     + DEL + clusterSize + DEL + rsRP.getNoModifications()  + DEL + rsRP.getNoPopulationAccesses()  + DEL + rsRP.getNoRandom()  + DEL + sizeRsRP  / (double)count  + DEL + missRsRP  / (double)count);
                System.out.println("RPR"    + DEL + clusterSize + DEL + rsRPR.getNoModifications() + DEL + rsRPR.getNoPopulationAccesses() + DEL + rsRPR.getNoRandom() + DEL + sizeRsRPR / (double)count + DEL + missRsRPR / (double)count);
                System.out.println("BSDYN"  + DEL + clusterSize + DEL + bsDyn.getNoModifications() + DEL + bsDyn.getNoPopulationAccesses() + DEL + bsDyn.getNoRandom() + DEL + sizeBsDyn / (double)count  + DEL + missBsDyn / (double)count);
                System.out.println("CAR"    + DEL + clusterSize + DEL + car.getNoModifications()   + DEL + car.getNoPopulationAccesses()   + DEL + car.getNoRandom()   + DEL + sizeCar   / (double)count  + DEL + missCar   / (double)count);

                timer.stop();
                System.out.println("# " + timer.toString());
                
                System.out.flush();
            }
        }
    }
    
    /**
     * Repeats a mixed insert/delete stream over a Bernoulli sample at rate q. The stream starts
     * from R inserts and runs until the sample holds Mp tuples. Each row prints the number of the
     * stopping operation, a fixed second value, and the mean stopping number over the repetitions
     * so far.
     */
    private void evaluateResizeWithDeletions()
    {
        // Each step inserts with probability p=0.7 and deletes with probability 0.3, so the
        // population grows by 0.4 tuples per step on average.
        double q = 0.1;
        int R = 10000;
        double p = 0.7;
        int Mp = 2000;
        int repetitions = 10;
        double sum = 0;
        
        for (int rep = 0; rep < repetitions; rep++) {
            // A new sample per repetition, so repetitions are independent apart from sharing the
            // random stream.
            BernoulliSample bs = new BernoulliSample(q);
            
            List<Tuple> population = new ArrayList<Tuple>(R);
            
            // The initial R inserts give the sample about q*R = 1000 tuples on average before the
            // mixed phase.
            for (int i = 0; i < R; i++) {
                Tuple t = TupleFactory.getFixedSchemaTuple(i);
                
                population.add(t);
                bs.add(t);
            }
    
            // i starts at R and is raised before each step, so new ids begin at R+1 and the final
            // i is R plus the number of steps taken.
            int i = R;
            while (bs.size() < Mp) {
                i++;
                
                // random.nextDouble() < 1-p is a delete with probability 0.3; anything else is an
                // insert.
                if (random.nextDouble() < 1 - p) {
                    int index = random.nextInt(population.size());
                    
                    // Swap-with-last removal, and the deleted tuple is also removed from the
                    // sample.
                    Tuple t = population.set(index, population.get(population.size()-1));
                    population.remove(population.size()-1);
                    
                    bs.remove(t);
                    
                } else {
                    Tuple t = TupleFactory.getFixedSchemaTuple(i);
                    
                    population.add(t);
                    bs.add(t);
                }
            }
            
            // sum/(rep+1) is the running mean after rep+1 repetitions; for example, stopping
            // values 30000 and 34000 print a mean of 32000 on the second row.
            sum += i;
            System.out.println(i + " " + 35000.00000000001 + " " + (sum / (rep+1)));
        }
    }
    
    /**
     * Like evaluatePerformanceCluster with single operations: for each dbSize the population and
     * samplers are prefilled with dbSize inserts and the counters are cleared. Then noOperations
     * coin-flip operations run, with the statistics updated after each one.
     */
    private void evaluatePerformanceSize()
    {   
        /*
         * parameters
         */
        int    targetSize       = 100000;
        // minSize is the underflow threshold for recomputing rsr.
        int    minSize          = 80000;
        int    noOperations     = 10000000;
        // One block of statistics is printed per entry here, for each repetition.
        int [] dbSizes          = new int [] {};
        int    repetitions      = 1000;
        double qratio           = 0.8;
        
        /*
         * create header
         */
        System.out.println( "# (Test 10) Sigmod06Evaluation.evaluatePerformanceSize()" );
        System.out.println( "#" );
        System.out.println( "# targetSize    = " + targetSize );
        System.out.println( "# noOperations  = " + noOperations );
        System.out.print(   "# db sizes      = " );
        for (int c : dbSizes) {
            System.out.print( c + " " );
        }
        System.out.println();
        System.out.println( "# repetitions   = " + repetitions );
        System.out.println( "# minSize       = " + minSize );
        System.out.println( "# qratio        = " + qratio );
        System.out.println( "#" );
        
        System.out.println( "# ALGORITHM " + DEL + "DBSIZE" + DEL + "NOSAMPLE" + DEL + 
            "NOPOP" + DEL + "NORANDOM" + DEL + "AVGSIZE" + DEL + "AVGMISS" );

        /*
         * run different configurations
         */
        for (int rep = 0; rep < repetitions; rep++) {
            for (int dbSize : dbSizes) 
            {

                /*
                 * create samples
                 */
                ReservoirSample         rs             = new ReservoirSample(null, targetSize, random);
                // carwor and rsr are reservoirs like rs; carwor is refilled after every delete and
                // rsr is recomputed on underflow.
                ReservoirSample         carwor         = new ReservoirSample(null, targetSize, random);
                ReservoirSample         rsr            = new ReservoirSample(null, targetSize, random);
                RandomPairingSample     rp             = new RandomPairingSample(null, targetSize, random);
                // cs is a BoundedBernoulliSample built with qratio.
                BoundedBernoulliSample  cs             = new BoundedBernoulliSample(null, targetSize, qratio);
                CARSample               car            = new CARSample(targetSize);

                /*
                 * perform operations
                 */
                Timer timer = new Timer();
                // Wall time for one dbSize block, prefill included.
                timer.start();

                /*
                 * create population (for efficient deletes)
                 */
                List<Tuple> population = new Vector<Tuple>(dbSize + targetSize, 10000);

                /*
                 * fill samples with some tuples
                 */
                for (int i=0; i < dbSize; i++) {
                    // Prefill ids are 0..dbSize-1, and every sampler receives them.
                    Tuple t = TupleFactory.getFixedSchemaTuple(i);
                    population.add(t);
                    
                    rs.add(t);
                    carwor.add(t);
                    rsr.add(t);
                    rp.add(t);
                    cs.add(t);
                    car.add(t);
                }
               
                /*
                 * reset performance counters
                 */
                rs.clearPerformanceCounters();
                // Counters are cleared after the prefill so that the printed numbers cover only
                // the mixed phase.
                carwor.clearPerformanceCounters();
                rsr.clearPerformanceCounters();
                rp.clearPerformanceCounters();
                cs.clearPerformanceCounters();
                car.clearPerformanceCounters();

                // The sums are longs because they collect up to targetSize per operation over 10^7
                // operations.
                long sizeRs     = 0;
                long missRs     = 0;

                long sizeCarwor = 0;
                long missCarwor = 0;

                long sizeRsr    = 0;
                long missRsr    = 0;

                long sizeRp     = 0;
                long missRp     = 0;

                long sizeCs     = 0;
                long missCs     = 0;

                long sizeCar    = 0;
                long missCar    = 0;

                /*
                 * run operations
                 */
                for (int i=dbSize; i < dbSize + noOperations; i++) 
                {
                    // There is no warm-up threshold here, because the prefill already sets the
                    // starting population; each operation deletes with probability 1/2 while the
                    // population is not empty.
                    if (population.size() > 0 && random.nextInt(2) == 0) {
                        /*
                         * delete
                         */
                        int index = random.nextInt(population.size());
                        
                        // Swap-with-last removal of a uniformly chosen tuple, which is then
                        // removed from every sampler.
                        Tuple t = population.set(index, population.get(population.size()-1));
                        population.remove(population.size()-1);
                        
                        rs.remove(t);
                        carwor.remove(t);
                        rsr.remove(t);
                        rp.remove(t);
                        cs.remove(t);
                        // CARSample.remove receives the population after t has been removed from
                        // it.
                        car.remove(t, population);

                        // carwor is refilled from the population after every delete.
                        carwor.refill(population);
                        
                        // rsr is recomputed only when it is below minSize and the population
                        // exceeds minSize.
                        if (rsr.size() < minSize && minSize < population.size()) {
                            rsr.recompute(population);
                        }
                    } else {
                        /*
                         * insert
                         */
                        Tuple t = TupleFactory.getFixedSchemaTuple(i);
                        // Insert ids continue from dbSize, so they do not collide with the prefill
                        // ids.
                        population.add(t);

                        rs.add(t);
                        carwor.add(t);
                        rsr.add(t);
                        rp.add(t);
                        cs.add(t);
                        car.add(t);
                    }
                    
                    /*
                     * update statistics
                     */
                    int maxSize = Math.min(targetSize, population.size());
                    
                    // Shortfall is measured against maxSize = min(targetSize, population size), as
                    // in the other performance tests.
                    sizeRs    += rs.size();
                    missRs    += maxSize - rs.size();

                    sizeCarwor += carwor.size();
                    missCarwor += maxSize - carwor.size();

                    sizeRsr += rsr.size();
                    missRsr += maxSize - rsr.size();

                    sizeRp  += rp.size();
                    missRp  += maxSize - rp.size();

                    sizeCs += cs.size();
                    missCs += maxSize - cs.size();

                    sizeCar   += car.size();
                    // CAR's shortfall is again measured against targetSize, not maxSize.
                    missCar   += targetSize - car.size();
                }
                
                /*
                 * write out statistics
                 */
                System.out.println("RS"     + DEL + dbSize + DEL + rs.getNoModifications()     + DEL + rs.getNoPopulationAccesses()     + DEL + rs.getNoRandom()     + DEL + sizeRs     / (double)noOperations  + DEL + missRs     / (double)noOperations);
                // The averages divide by noOperations, one statistics update per operation.
                System.out.println("CARWOR" + DEL + dbSize + DEL + carwor.getNoModifications() + DEL + carwor.getNoPopulationAccesses() + DEL + carwor.getNoRandom() + DEL + sizeCarwor / (double)noOperations  + DEL + missCarwor / (double)noOperations);
                System.out.println("RSR"    + DEL + dbSize + DEL + rsr.getNoModifications()    + DEL + rsr.getNoPopulationAccesses()    + DEL + rsr.getNoRandom()    + DEL + sizeRsr    / (double)noOperations  + DEL + missRsr    / (double)noOperations);
                System.out.println("RP"     + DEL + dbSize + DEL + rp.getNoModifications()     + DEL + rp.getNoPopulationAccesses()     + DEL + rp.getNoRandom()     + DEL + sizeRp     / (double)noOperations  + DEL + missRp     / (double)noOperations);
                System.out.println("CS"     + DEL + dbSize + DEL + cs.getNoModifications()     + DEL + cs.getNoPopulationAccesses()     + DEL + cs.getNoRandom()     + DEL + sizeCs     / (double)noOperations  + DEL + missCs     / (double)noOperations);
                System.out.println("CAR"    + DEL + dbSize + DEL + car.getNoModifications()    + DEL + car.getNoPopulationAccesses()    + DEL + car.getNoRandom()    + DEL + sizeCar    / (double)noOperations  + DEL + missCar    / (double)noOperations);

                // The timer stops after the statistics are printed, so the reported time also
                // includes printing.
                timer.stop();
                System.out.println("# " + timer.toString());
                
                System.out.flush();
            }
        }
    }
    
	/*------------------------------------------------------------
     *                       Main
     *------------------------------------------------------------*/
	/**
	 * Main method
	 * 
	 * @param args command line arguments
	 */
	public static void main(String[] args) 
	{
		// The constructor fixes the number of tests at 11, and the command-line arguments are
		// passed to the inherited run method.
		Sigmod06Evaluation myEval = new Sigmod06Evaluation();
	    
	    myEval.run(args);
	}
}
