package sampling.window.evaluation;

import cern.jet.random.Normal;

import data.functions.ColumnValueFunction;
import data.functions.NumericFunction;
import data.type.DoubleValue;
import data.type.Tuple;
import data.type.TupleFactory;

import evaluation.Timer;
import evaluation.tui.EvaluationTUI;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import math.random.MyRandom;

import sampling.window.BernoulliWindowSample;
import sampling.window.BoundedPrioritySampleWOR;
import sampling.window.BoundedPrioritySampleWR;
import sampling.window.PrioritySampleWOR;
import sampling.window.WindowSample;
import sampling.window.stratified.DPMergeStrategy;
import sampling.window.stratified.EquiWidthStratifiedWindowSample;
import sampling.window.stratified.MergeBasedStratifiedWindowSample;

/**
 * This class presents a framework for conducting the tests of the window
 * sampling algorithms. It implements 5 evaluations:
 * <ul>
 *   <li>test0: compares BPS-based algorithms for varying space budgets,
 *   tcp data</li>
 *   <li>test1: compares stratified algorithms with different number of
 *   strata, tcp data</li>
 *   <li>test2: generates an example with comparison between different
 *   sampling techniques on synthetic data</li>
 *   <li>test3: BPSWOR for varying space budgets, search data</li>
 *   <li>test4: compares stratified algorithms with different number of
 *   strata, search data</li>
 * </ul>
 */
public class Sigmod08Evaluation extends EvaluationTUI {

	/** Number of threads */
	private int noThreads =
		Runtime.getRuntime().availableProcessors();
	
	/** Number of runs/repetitions per test */
	private final int noRuns = 32;

	/** Number of remaining runs/repetitions */
	private int remainingRuns = noRuns;

	/** The random sources */
	private volatile MyRandom[] random;

	/*     +------------------------+
	 *     | wwwdb data in memory   |
	 *     +------------------------+     */
	
	private boolean tcpIsLoaded = false;
	private volatile int tcpSize;
	private volatile Tuple[] tcpPopulation;
	private volatile double[] tcpTimestamps;
	private volatile int[] tcpSourceips;
	private volatile short[] tcpSourceports;
	private volatile int[] tcpDestips;
	private volatile short[] tcpDestports;
	private volatile int[] tcpLengths;
	
	private volatile NumericFunction tcpTimestampFunction =
		new NumericFunction() {
			public Double compute(Tuple t) {
				// Each tuple carries only its row index in column 0. The timestamp and value
				// functions use that index to read the parallel arrays, so they give meaningful
				// results only after tcpLoad has filled them.
				return
					tcpTimestamps[t.getValue(0).getInt()];
			}
		};
	private volatile NumericFunction tcpValueFunction =
		new NumericFunction() {
			public Double compute(Tuple t) {
				return
					new Double(
						tcpLengths[t.getValue(0).getInt()]);
			}
		};

	/*     +------------------------+
	 *     | search data in memory  |
	 *     +------------------------+     */
	
	private boolean searchIsLoaded = false;
	private volatile int searchSize;
	private volatile Tuple[] searchPopulation;
	private volatile double[] searchTimestamps;
	private volatile int[] searchUserIds;
	
	private volatile NumericFunction searchTimestampFunction =
		new NumericFunction() {
			public Double compute(Tuple t) {
				return
					searchTimestamps[t.getValue(0).getInt()];
			}
		};
	private volatile NumericFunction searchValueFunction =
		new NumericFunction() {
			public Double compute(Tuple t) {
				return
					new Double(
						searchUserIds[t.getValue(0).getInt()]);
			}
		};
	
	/**
	 * Creates a new experiment environment
	 */
	public Sigmod08Evaluation() {
		// 5 matches the number of tests handled in runTest.
		super(5);

		// There is one random source per thread, so no source is shared between threads.
		random = new MyRandom[noThreads];
		for(int i=0; i<noThreads; i++)
			random[i] = new MyRandom();
	}

	/**
	 * Runs a test specified by its ordinal number
	 * 
	 * @param testNo the test's ordinal no
	 */
	public void runTest(int testNo) {
		remainingRuns = noRuns;
		try {
			// An unknown test number does nothing. A load failure is printed and the test is
			// skipped.
			switch(testNo) {
	
				case 0:
					tcpLoad();
					tcpSpace();
					break;
	
				case 1:
					tcpLoad();
					tcpStrata();
					break;
	
				case 2:
					syntheticExample();
					break;
	
				case 3:
					searchLoad();
					searchSpace();
					break;
	
				case 4:
					searchLoad();
					searchStrata();
					break;
			}
		}
		
		catch (IOException e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Loads the wwwdb data into memory
	 * 
	 * @throws IOException
	 */
	private void tcpLoad() throws IOException {

		// Tests 0 and 1 share one load, so the file is read at most once per instance.
		if(tcpIsLoaded)
			return;

		File f = new File("data/wwwdb-20070905-20071004.bin.gz");
		System.out.print("# Loading file '"+f.getName()+"'... ");
		Timer timer = new Timer();
		timer.start();

		// The arrays are sized for this fixed record count. The loop stops after this many records
		// even if the file holds more.
		tcpSize = 8430904; // Number of entries
		tcpPopulation = new Tuple[tcpSize];
		tcpTimestamps = new double[tcpSize];
		tcpSourceips = new int[tcpSize];
		tcpSourceports = new short[tcpSize];
		tcpDestips = new int[tcpSize];
		tcpDestports = new short[tcpSize];
		tcpLengths = new int[tcpSize];

		DataInputStream in =
			new DataInputStream(
					new GZIPInputStream(
							new BufferedInputStream(
									new FileInputStream(f))));

		Double first = null, ts = null;
		int index = 0;
		try {
			for(; index<tcpSize; index++) {

				// Reads the timestamp, i.e. 8 bytes starting with MSB. Timestamp follows
				// unix timestamp format (millisec, based on 01/01/1970) and is converted
				// to hours
				ts = in.readLong() / 1000.0 / 60.0 / 60.0;
				if (first==null)
					first = ts;
				ts -= first;

				// Reads the sourceip, i.e. once integer of 4 bytes. Sourceip is encoded 
				// by 4 bytes.
				Tuple t = TupleFactory.getFixedSchemaTuple(index);
				tcpPopulation[index] = t;
				tcpTimestamps[index] = ts;
				// Each record is 22 bytes: timestamp 8, source ip 4, source port 2, dest ip 4,
				// dest port 2, length 2. The fields must be read in exactly this order.
				tcpSourceips[index] = in.readInt();

				// Reads the sourceport, i.e. one short of 2 bytes. Sourceport is encoded
				// by 2 bytes.			
				tcpSourceports[index] = in.readShort();

				// Reads the destip, i.e. once of of 4 bytes. Destip is encoded
				// by 4 bytes.				
				tcpDestips[index] = in.readInt();

				// Reads the destport, i.e. one short of 2 bytes. Destport is encoded
				// by 2 bytes.				
				tcpDestports[index] = in.readShort();

				// Reads the length, i.e. one short of 2 bytes. Length is encoded
				// by 2 bytes.				
				tcpLengths[index] = in.readUnsignedShort();
			}
		}

		catch(EOFException e) { /* nothing to do */ }

		in.close();
		timer.stop();
		System.out.println(timer);
		System.out.println("# Number of entries: "+tcpSize);
		System.out.println("# First entry      : "+
				new Date((long)(first*1000.0*60.0*60.0)));
		System.out.println("# Last entry       : "+
				new Date((long)((ts+first)*1000.0*60.0*60.0)));
		// After the loop ts holds the offset of the last record read, which is the timespan in
		// hours.
		System.out.println("# Timespan         : "+ts+"h");
		System.out.println("# Avg. entries/hour: "+(tcpSize/ts));
		System.out.println("#");
		tcpIsLoaded = true;
	}

	/**
	 * Returns the number of arrivals within a time interval
	 * 
	 * @param from left side (exclusive) of the interval
	 * @param to right side (inclusive) of the interval
	 * @return the number of arrivals during this interval
	 */
	private int tcpNoArrivals(double from, double to) {
		return noArrivals(tcpTimestamps, from, to);
	}

	/**
	 * The number of timestamps t with from < t <= to, in timestamps sorted ascending.
	 */
	private static int noArrivals(double[] timestamps, double from, double to) {
		if (to<from)
			throw new IllegalStateException();
		
		// Arrays.binarySearch requires timestamps to be in ascending order. A negative result
		// -(p+1) is turned back into the insertion point p, the first index whose timestamp is
		// greater than the key.
		int fromIndex =
			Arrays.binarySearch(timestamps, from);
		if (fromIndex<0)
			fromIndex = -(fromIndex+1);
		else
			while (fromIndex<timestamps.length && timestamps[fromIndex]<=from)
				fromIndex++;

		int toIndex =
			Arrays.binarySearch(timestamps, to);
		if (toIndex<0)
			toIndex = -(toIndex+1);
		else
			while (toIndex<timestamps.length && timestamps[toIndex]<=to)
				toIndex++;
		
		return toIndex-fromIndex;
	}
	
	
	
	/**
	 * Loads the search data into memory
	 * 
	 * @throws IOException
	 */
	private void searchLoad() throws IOException {

		if(searchIsLoaded)
			return;

		File f = new File("data/search.bin.gz");
		System.out.print("# Loading file '"+f.getName()+"'... ");
		Timer timer = new Timer();
		timer.start();

		searchSize = 36389565; // Number of entries
		searchPopulation = new Tuple[searchSize];
		searchTimestamps = new double[searchSize];
		searchUserIds = new int[searchSize];

		DataInputStream in =
			new DataInputStream(
					new GZIPInputStream(
							new BufferedInputStream(
									new FileInputStream(f))));

		Double first = null, ts = null;
		int index = 0;
		try {
			
			// Skips the leading long and int of the file
			in.readLong();
			in.readInt();
			
			for(; index<searchSize; index++) {

				// Reads the timestamp, i.e. 8 bytes starting with MSB. Timestamp follows
				// unix timestamp format (millisec, based on 01/01/1970) and is converted
				// to hours
				ts = in.readLong() / 1000.0 / 60.0 / 60.0;
				if (first==null)
					first = ts;
				ts -= first;

				// Reads the user id, i.e. once integer of 4 bytes. User id is encoded 
				// by 4 bytes.
				Tuple t = TupleFactory.getFixedSchemaTuple(index);
				searchPopulation[index] = t;
				searchTimestamps[index] = ts;
				searchUserIds[index] = in.readInt();
			}
		}

		catch(EOFException e) { /* nothing to do */ }

		in.close();
		timer.stop();
		System.out.println(timer);
		System.out.println("# Number of entries: "+searchSize);
		System.out.println("# First entry      : "+
				new Date((long)(first*1000.0*60.0*60.0)));
		System.out.println("# Last entry       : "+
				new Date((long)((ts+first)*1000.0*60.0*60.0)));
		System.out.println("# Timespan         : "+ts+"h");
		System.out.println("# Avg. entries/hour: "+(searchSize/ts));
		System.out.println("#");
		searchIsLoaded = true;
	}

	/**
	 * Returns the number of arrivals within a time interval
	 * 
	 * @param from left side (exclusive) of the interval
	 * @param to right side (inclusive) of the interval
	 * @return the number of arrivals during this interval
	 */
	private int searchNoArrivals(double from, double to) {
		return noArrivals(searchTimestamps, from, to);
	}
	
	
	/**
	 * Usage of BPS-alike samplers (e.g. BPSWOR/BPSWR). Computes the
	 * sample size for the given (overall) space bound. The same
	 * sample size is used for BPSWOR and BPSWR.
	 * 
	 * @param bytesTimestamp bytes needed for storing the timestamp
	 * @param bytesPriority bytes needed for storing the priority
	 * @param bytesData bytes needed for storing the payload
	 * @param total overall space bound
	 */
	private int bpsSpaceToSize(int bytesTimestamp, int bytesPriority, int bytesData, int total) {
		// Timestamp and priority are counted twice per item, while the payload is counted once.
		// Integer division rounds the size down, so the total is never exceeded.
		int perItem = (bytesTimestamp+bytesPriority)*2 + bytesData;
		return total / perItem;
	}
	
	
	/**
	 * Usage of stratified samplers. Computes the sample size per
	 * stratum for the given (overall) space bound, which is split
	 * evenly among the strata.
	 * 
	 * @param bytesTimestamp bytes needed for storing the timestamp
	 * @param bytesData bytes needed for storing the payload
	 * @param noStrata number of strata
	 * @param total overall space bound
	 */
	private int stratSpaceToSize(int bytesTimestamp, int bytesData, int noStrata, int total) {
		// Each stratum pays bytesTimestamp+4 bytes of fixed overhead before its items. If
		// total/noStrata is smaller than that, the result is zero or negative.
		int bytesPerStratum = total / noStrata;
		bytesPerStratum -= bytesTimestamp + 4;
		return bytesPerStratum / (bytesTimestamp+bytesData);
	}
	
	
	/**
	 * Returns whether more runs are to be performed
	 * 
	 * @return true if estimations are not yet completed
	 */
	private synchronized boolean moreRuns() {
		// This is synchronized on the same monitor as print, so run claims and output lines from
		// different threads do not interleave.
		if(remainingRuns>0) {
			print("# Remaining runs: "+remainingRuns+"\n");
			remainingRuns--;
			return true;
		}
		else
			return false;
	}


	/**
	 * Synchronized printing
	 * 
	 * @param s the string to be printed
	 */
	private synchronized void print(String s) {
		System.out.print(s);
	}
	
	
	
	/*     +------------------------+
	 *     |     Evaluations        |
	 *     +------------------------+     */

	
	/**
	 * Compares BPSWOR and BPSWR for varying space budgets, tcp data
	 */
	public void tcpSpace() {
		Integer[] space = {
			1024, 2048, 4096, 8192, 16384, 32768,
			65536, 131072
		};
		double windowLength = 1;

		// Print header
		System.out.println("# Sigmod08Evaluation#test0 : "+
			"varies available space, tcp data");
		System.out.println("#");
		System.out.println("# SPACES      : "+arrayToString(space));
		System.out.println("# WINDOWLENGTH: 1.0");
		System.out.println("# RUNS        : "+remainingRuns);
		System.out.println("# THREADS     : "+noThreads);
		System.out.println("#");
		System.out.println("# ALG\tSPACE\tMAXSIZE\t"+
			"TIMESTAMP\tPROCESSED_ITEMS\tGROSS_SAMPLESIZE\tNET_SAMPLESIZE\t"+
			"PREVCOUNT\tCOUNT\tESTCOUNT\tAVG\tESTAVG\tEXECTIME");

		// Initialize evaluation
		WindowSample[][] samples = new WindowSample[noThreads][2*space.length];
		// prefix[c] labels the samplers in column c of every thread's row. Even columns hold
		// BPSWOR and odd columns hold BPSWR, and the two arrays must keep this same layout.
		String[] prefix = new String[2*space.length];
		for(int i=0; i<space.length; i++) {

			// Each item costs (8+4)*2 + 14 = 38 bytes. For example 1024 bytes give k = 26 and
			// 131072 bytes give k = 3449. The same k is used for both BPSWOR and BPSWR.
			int k = bpsSpaceToSize(8, 4, 14, space[i]);
			for(int j=0; j<noThreads; j++) {
				samples[j][i*2] =
					new BoundedPrioritySampleWOR(
							k, tcpTimestampFunction, windowLength, random[j]);
				samples[j][i*2+1] =
					new BoundedPrioritySampleWR(
							k, tcpTimestampFunction, windowLength, random[j]);
			}
			prefix[i*2] = "BPSWOR\t"+space[i]+"\t"+k+"\t";
			prefix[i*2+1] = "BPSWR\t"+space[i]+"\t"+k+"\t";
		}

		// Start runs
		Thread[] threads = new Thread[noThreads];
		for(int i=0; i<noThreads; i++) {
			// Each thread gets its own row of samplers and its own random source. The population
			// arrays are shared and only read.
			final SingleRun run = new SingleRun(
				tcpPopulation, tcpTimestampFunction,
				tcpValueFunction, samples[i], prefix, windowLength);
			Thread thread = new Thread() {
				public void run() {
					// moreRuns hands out the shared run budget, so the total number of runs is the
					// same whatever the thread count.
					while(moreRuns()) {
						try {
							print(run.call());
						}
						catch(Exception e) {
							e.printStackTrace();
							// Any failure stops the whole evaluation, including the other threads.
							System.exit(1);
						}
					}
				}
			};

			threads[i] = thread;
			thread.start();
		}

		// Wait for runs to finish
		for(int i=0; i<noThreads; i++) {
			try {
				threads[i].join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Compares stratified samples for varying number of strata, tcp data
	 */
	public void tcpStrata() {
		int space = 32768;
		Integer[] strata = {
			4,8,16,32,64,128
		};
		double windowLength = 1;

		// Print header
		System.out.println("# Sigmod08Evaluation#test1 : "+
			"varies number of strata, tcp data");
		System.out.println("#");
		System.out.println("# SPACE       : 32768");
		System.out.println("# NO STRATA   : "+arrayToString(strata));
		System.out.println("# WINDOWLENGTH: 1.0");
		System.out.println("# RUNS        : "+remainingRuns);
		System.out.println("# THREADS     : "+noThreads);
		System.out.println("#");
		System.out.println("# ALG\tNOSTRATA\t"+
			"SIZEPERSTRATUM\t"+
			"TIMESTAMP\tPROCESSED_ITEMS\tGROSS_SAMPLESIZE\tNET_SAMPLESIZE\t"+
			"PREVCOUNT\tCOUNT\tESTCOUNT\tAVG\tESTAVG\tEXECTIME\t"+
			"NO_NONEMPTY_STRATA\tSUM_STRATUM_SIZES\tSUM_SQUARED_STRATUM_SIZES");

		// Initialize evaluation
		WindowSample[][] samples = new WindowSample[noThreads][3*strata.length];
		String[] prefix = new String[3*strata.length];
		for(int i=0; i<strata.length; i++) {

			// With 32768 bytes and 4 strata each stratum gets 8192 bytes, less 8+4 bytes of
			// overhead, which is 8180. 8180 / (8+14) gives 371 items per stratum. At 128 strata
			// this drops to (256-12)/22 = 11.
			int n = stratSpaceToSize(8, 14, strata[i], space);
			for(int j=0; j<noThreads; j++) {
				samples[j][i*3] = new EquiWidthStratifiedWindowSample(
					strata[i], n, tcpTimestampFunction, windowLength, random[j]);
				samples[j][i*3+1] = new MergeBasedStratifiedWindowSample(
					strata[i], n, new DPMergeStrategy(),
						tcpTimestampFunction, windowLength, random[j]);
				samples[j][i*3+2] = new MergeBasedStratifiedWindowSample(
					strata[i], n, new DPMergeStrategy(),
						tcpTimestampFunction, windowLength, random[j]) {
					@Override
					public double estimateArrivalsUntil(double t) {
						// Replaces the sampler's arrival estimate with the exact count of loaded
						// arrivals between its current time and t. Together with
						// trustEstimatedArrivals this forms the EQUIDEPTH_LOOKAHEAD variant.
						return tcpNoArrivals(now, t);
					}
					protected boolean trustEstimatedArrivals() {
						return true;
					}
				};
			}
			prefix[i*3] = "EQUIWIDTH\t"+strata[i]+"\t"+n+"\t";
			prefix[i*3+1] = "EQUIDEPTH_ESTIMATED\t"+strata[i]+"\t"+n+"\t";
			prefix[i*3+2] = "EQUIDEPTH_LOOKAHEAD\t"+strata[i]+"\t"+n+"\t";
		}

		// Start runs
		Thread[] threads = new Thread[noThreads];
		for(int i=0; i<noThreads; i++) {
			final SingleRun run = new SingleRun(
				tcpPopulation, tcpTimestampFunction,
				tcpValueFunction, samples[i], prefix, windowLength);
			Thread thread = new Thread() {
				public void run() {
					while(moreRuns()) {
						try {
							print(run.call());
						}
						catch(Exception e) {
							e.printStackTrace();
							System.exit(1);
						}
					}
				}
			};

			threads[i] = thread;
			thread.start();
		}

		// Wait for runs to finish
		for(int i=0; i<noThreads; i++) {
			try {
				threads[i].join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	private void syntheticExample() {
		
		int bytesPerItem = 40;
		int bytesPerTimestamp = 8;
		int bytesPerPriority = 4;
		
		double sineMin = 3000;
		double sineMax = 5000;
		
		double normalVar = 0.5;
		double normalMax = 30000.0;
		Normal normal = new Normal(48.0, normalVar, null);
		// The scale makes the normal bump add exactly normalMax arrivals/hour at its peak, hour
		// 48. At that point the sine term is at its mean, so the rate is 4000 + 30000 = 34000.
		double normalScale = normalMax / normal.pdf(48.0);
		
		double windowLength = 1;
		int space = 32768;
		
		int noPoints = 1024;
		
		// +---------------------------------------------
		
		// Compute N_MAX (very simply for now)
		double ts = 0.0;
		int maxN = 0;
		List<Double> window = new LinkedList<Double>();
		List<Double> prevWindow = new LinkedList<Double>();
		// The first pass replays the same arrival process only to find maxN, the largest number of
		// arrivals within any window. Its rate formula must stay identical to the one in the
		// second pass, or q and kPsWor are sized for a different stream.
		while(ts<60.0) {
			
			// The sine oscillates between sineMin and sineMax with a 24-hour period, around a mean
			// of 4000.
			double arrivalRate =
				sineMin + (sineMax-sineMin)/2.0
				+ Math.sin(ts/24.0 * 2.0 * Math.PI) * (sineMax-sineMin)/2.0;
			
			arrivalRate += normal.pdf(ts) * normalScale;
			
			ts += 1.0/arrivalRate;
			window.add(ts);
			
			while (window.size()>0 && window.get(0)<=ts-windowLength)
				window.remove(0);
			
			maxN = Math.max(window.size(), maxN);
		}

		// This is the Bernoulli rate at which the expected sample of a full window (maxN items of
		// 40 bytes) just fills the space.
		double q = (double) space / (bytesPerItem * maxN);
		// Each BPSWOR item costs 40 + 2*4 + 8 = 56 bytes, so 32768 bytes give k = 585.
		int kBpsWor = space / (bytesPerItem + 2*bytesPerPriority + bytesPerTimestamp);
		int kPsWor = (int) Math.floor(
			PrioritySampleWOR.getExpectedSpaceK(space, bytesPerItem, bytesPerPriority, maxN)
		);
		
		
		// +---------------------------------------------
		
		
		// Print header

		System.out.println("# Sigmod08Evaluation#test2 : "+
			"example with synthetic data (sine+normal)");
		System.out.println("#");
		System.out.println("# SPACE            : "+space+" bytes");
		System.out.println("# WINDOWLENGTH     : "+windowLength);
		System.out.println("#");
		System.out.println("# SINE (MIN)       : "+sineMin);
		System.out.println("# SINE (MAX)       : "+sineMax);
		System.out.println("# NORMAL (VAR)     : "+normalVar);
		System.out.println("# NORMAL (MAX)     : "+normalMax);
		System.out.println("# NOPOINTS         : "+noPoints);
		System.out.println("#");
		System.out.println("# BYTESPERITEM     : "+bytesPerItem);
		System.out.println("# BYTESPERTIMESTAMP: "+bytesPerTimestamp);
		System.out.println("# BYTESPERPRIORITY : "+bytesPerPriority);
		System.out.println("#");
		System.out.println("# N MAX            : "+maxN);
		System.out.println("# q BERNOULLI      : "+q);
		System.out.println("# k BPSWOR         : "+kBpsWor);
		System.out.println("# k PSWOR          : "+kPsWor);
		System.out.println("#");
		System.out.println("# ALG\tTIMESTAMP\tCOUNT\tSAMPLESIZE\tSPACE\tPREVCOUNT");
		
		
		// +---------------------------------------------

		
		// Initialize evaluation
		
		double updateInterval = 48.0 / noPoints;
		// Output starts after the first simulated day. Printed timestamps are shifted by -24
		// hours, and a row group follows every 48/1024 = 0.046875 hours.
		double nextUpdate = 24.0;
		
		MyRandom random = new MyRandom();
		WindowSample sampleBernoulli =
			new BernoulliWindowSample(q, new ColumnValueFunction(0), windowLength, random);
		
		BoundedPrioritySampleWOR sampleBpsWor =
			new BoundedPrioritySampleWOR(kBpsWor, new ColumnValueFunction(0), windowLength, random);

		PrioritySampleWOR samplePsWor =
			new PrioritySampleWOR(kPsWor, new ColumnValueFunction(0), windowLength, random);
		
		// Start runs

		ts = 0.0;
		window.clear();
		while(ts<60.0) {
			
			double arrivalRate =
				sineMin + (sineMax-sineMin)/2.0
				+ Math.sin(ts/24.0 * 2.0 * Math.PI) * (sineMax-sineMin)/2.0;
			
			arrivalRate += normal.pdf(ts) * normalScale;
			
			ts += 1.0/arrivalRate;
			
			// Several update points can fall between two arrivals when the rate is low, so this
			// loop catches up on all of them.
			while (ts>nextUpdate) {
			
				// Items leaving the current window (ts-1, ts] move into prevWindow, which holds
				// (ts-2, ts-1] for the PREVCOUNT column. They must move before prevWindow is
				// trimmed.
				while (window.size()>0 && window.get(0)<=ts-windowLength)
					prevWindow.add(window.remove(0));
				
				while (prevWindow.size()>0 && prevWindow.get(0)<=ts-2.0*windowLength)
					prevWindow.remove(0);
				
				// The samplers are advanced before their sizes are read, so the reported sizes
				// exclude expired items.
				sampleBernoulli.advanceTime(nextUpdate);
				sampleBpsWor.advanceTime(nextUpdate);
				samplePsWor.advanceTime(nextUpdate);
				
				System.out.println(
					"BERNOULLI\t"+(ts-24.0)+"\t"+window.size()+"\t"+
					sampleBernoulli.size()+"\t"+
					sampleBernoulli.size()*bytesPerItem+"\t"+
					prevWindow.size()
				);
				System.out.println(
					"BPSWOR\t"+(ts-24.0)+"\t"+window.size()+"\t"+
					sampleBpsWor.size()+"\t"+
					(sampleBpsWor.nonexpiredSize() * (bytesPerItem+bytesPerPriority) +
					 sampleBpsWor.expiredSize() * (bytesPerTimestamp+bytesPerPriority))
					+"\t"+
					prevWindow.size()
				);
				System.out.println(
					"PSWOR\t"+(ts-24.0)+"\t"+window.size()+"\t"+
					samplePsWor.size()+"\t"+
					(samplePsWor.grossSize() * (bytesPerItem+bytesPerPriority))+"\t"+
					prevWindow.size()
				);
					
				nextUpdate += updateInterval;
			}
				
			// The arrival is added only after all pending updates, so the samplers never see an
			// item newer than the time they were advanced to.
			Tuple t = new DoubleValue(ts);
			sampleBernoulli.add(t);
			sampleBpsWor.add(t);
			samplePsWor.add(t);
			
			window.add(ts);
		}
	}






	/**
	 * Evaluates BPSWOR for varying space budgets, search data
	 */
	public void searchSpace() {
		Integer[] space = {
			1024, 2048, 4096, 8192, 16384, 32768,
			65536, 131072
		};
		double windowLength = 1;

		// Print header
		System.out.println("# Sigmod08Evaluation#test3 : "+
			"varies available space, search data");
		System.out.println("#");
		System.out.println("# SPACES      : "+arrayToString(space));
		System.out.println("# WINDOWLENGTH: 1.0");
		System.out.println("# RUNS        : "+remainingRuns);
		System.out.println("# THREADS     : "+noThreads);
		System.out.println("#");
		System.out.println("# ALG\tSPACE\tMAXSIZE\t"+
			"TIMESTAMP\tPROCESSED_ITEMS\tGROSS_SAMPLESIZE\tNET_SAMPLESIZE\t"+
			"PREVCOUNT\tCOUNT\tESTCOUNT\tAVG\tESTAVG\tEXECTIME");

		// Initialize evaluation
		WindowSample[][] samples = new WindowSample[noThreads][space.length];
		String[] prefix = new String[space.length];
		for(int i=0; i<space.length; i++) {

			// Each item costs (8+4)*2 + 4 = 28 bytes, so 1024 bytes give k = 36.
			int k = bpsSpaceToSize(8, 4, 4, space[i]);
			for(int j=0; j<noThreads; j++) {
				samples[j][i] =
					new BoundedPrioritySampleWOR(
							k, searchTimestampFunction, windowLength, random[j]);
			}
			prefix[i] = "BPSWOR\t"+space[i]+"\t"+k+"\t";
		}

		// Start runs
		Thread[] threads = new Thread[noThreads];
		for(int i=0; i<noThreads; i++) {
			final SingleRun run = new SingleRun(
				searchPopulation, searchTimestampFunction,
				searchValueFunction, samples[i], prefix, windowLength);
			Thread thread = new Thread() {
				public void run() {
					while(moreRuns()) {
						try {
							print(run.call());
						}
						catch(Exception e) {
							e.printStackTrace();
							System.exit(1);
						}
					}
				}
			};

			threads[i] = thread;
			thread.start();
		}

		// Wait for runs to finish
		for(int i=0; i<noThreads; i++) {
			try {
				threads[i].join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Compares stratified samples for varying number of strata, search data
	 */
	public void searchStrata() {
		int space = 32768;
		Integer[] strata = {
			4,8,16,32,64,128
		};
		double windowLength = 1;

		// Print header
		System.out.println("# Sigmod08Evaluation#test4 : "+
			"varies number of strata, search data");
		System.out.println("#");
		System.out.println("# SPACE       : 32768");
		System.out.println("# NO STRATA   : "+arrayToString(strata));
		System.out.println("# WINDOWLENGTH: 1.0");
		System.out.println("# RUNS        : "+remainingRuns);
		System.out.println("# THREADS     : "+noThreads);
		System.out.println("#");
		System.out.println("# ALG\tNOSTRATA\t"+
			"SIZEPERSTRATUM\t"+
			"TIMESTAMP\tPROCESSED_ITEMS\tGROSS_SAMPLESIZE\tNET_SAMPLESIZE\t"+
			"PREVCOUNT\tCOUNT\tESTCOUNT\tAVG\tESTAVG\tEXECTIME\t"+
			"NO_NONEMPTY_STRATA\tSUM_STRATUM_SIZES\tSUM_SQUARED_STRATUM_SIZES");

		// Initialize evaluation
		WindowSample[][] samples = new WindowSample[noThreads][3*strata.length];
		String[] prefix = new String[3*strata.length];
		for(int i=0; i<strata.length; i++) {

			// For 4 strata this gives (8192-12)/(8+4) = 681 items per stratum, and for 128 strata
			// (256-12)/12 = 20.
			int n = stratSpaceToSize(8, 4, strata[i], space);
			for(int j=0; j<noThreads; j++) {
				samples[j][i*3] = new EquiWidthStratifiedWindowSample(
					strata[i], n, searchTimestampFunction, windowLength, random[j]);
				samples[j][i*3+1] = new MergeBasedStratifiedWindowSample(
					strata[i], n, new DPMergeStrategy(),
						searchTimestampFunction, windowLength, random[j]);
				samples[j][i*3+2] = new MergeBasedStratifiedWindowSample(
					strata[i], n, new DPMergeStrategy(),
						searchTimestampFunction, windowLength, random[j]) {
					@Override
					public double estimateArrivalsUntil(double t) {
						return searchNoArrivals(now, t);
					}
					protected boolean trustEstimatedArrivals() {
						return true;
					}
				};
			}
			prefix[i*3] = "EQUIWIDTH\t"+strata[i]+"\t"+n+"\t";
			prefix[i*3+1] = "EQUIDEPTH_ESTIMATED\t"+strata[i]+"\t"+n+"\t";
			prefix[i*3+2] = "EQUIDEPTH_LOOKAHEAD\t"+strata[i]+"\t"+n+"\t";
		}

		// Start runs
		Thread[] threads = new Thread[noThreads];
		for(int i=0; i<noThreads; i++) {
			final SingleRun run = new SingleRun(
				searchPopulation, searchTimestampFunction,
				searchValueFunction, samples[i], prefix, windowLength);
			Thread thread = new Thread() {
				public void run() {
					while(moreRuns()) {
						try {
							print(run.call());
						}
						catch(Exception e) {
							e.printStackTrace();
							System.exit(1);
						}
					}
				}
			};

			threads[i] = thread;
			thread.start();
		}

		// Wait for runs to finish
		for(int i=0; i<noThreads; i++) {
			try {
				threads[i].join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}





	public static final void main(String[] args) {
		Sigmod08Evaluation eval = new Sigmod08Evaluation();
		eval.run(args);
	}
}
