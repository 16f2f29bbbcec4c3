/*
 * Runs benchmark experiments that compare immediate reservoir sampling (ReservoirSample), two
 * variants of deferred reservoir sampling (ReservoirSampleDeferred built with false and with true)
 * and a GeometricFile, and prints tab-separated result rows. runTest maps a test number to one
 * experiment method. Most experiments share one pattern: fill each sample up to the reservoir
 * size, refresh the deferred samples once, attach new VirtualDisk counters, then stream dummy
 * tuples while refreshing the deferred samples at set points. printAll and printStatus turn the
 * disk counters into rows. evaluateDiskAccess and evaluateCostTimeReal measure elapsed time on
 * RealDisk files instead.
 */
package sampling.reservoir.evaluation;

import data.type.Tuple;
import data.type.TupleFactory;

import evaluation.Timer;
import evaluation.io.RealDisk;
import evaluation.io.VirtualDisk;
import evaluation.tui.EvaluationTUI;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import math.random.MyRandom;

import sampling.reservoir.ReservoirSample;
import sampling.reservoir.ReservoirSampleDeferred;
import sampling.reservoir.geometric.GeometricFile;

public class Edbt06Evaluation extends EvaluationTUI {

	/**
	 * Column separator of two tabs, placed between every field of both the header lines and the
	 * data rows so the two stay aligned.
	 */
	private static final String DEL = "\t\t";

	/**
	 * Block size in bytes for the RealDisk experiments. evaluateDiskAccess also uses it as the
	 * entry size, giving one entry per block, and evaluateCostTimeReal passes it as the block
	 * size.
	 */
	private final static int BLOCKSIZE = 4096;
	/**
	 * Entry size handed to every VirtualDisk and to the geometric file in evaluateGF. The headers
	 * print it under the label blockSize.
	 */
	private final static int ENTRYSIZE = 128;
	/**
	 * Path prefix of the RealDisk file used by evaluateCostTimeReal, which appends "_RSD". It is a
	 * Windows-style drive path, unlike the /tmp paths used in evaluateDiskAccess.
	 */
	private final static String FILEPREFIX1 = "D:\\temp1_";

	public Edbt06Evaluation() {
		// The value 8 passed to EvaluationTUI matches the range of numbers runTest handles, 0
		// through 7.
		super(8);
	}

	// test numbers
	@Override
	public void runTest(int testNo) {
		// No case exists for 4, so 4 and any number outside 0..7 reach default and run nothing.
		switch (testNo) {
		case 0:
			evaluateCostTime();
			break;
		case 1:
			evaluateCostSize();
			break;
		case 2:
			evaluateDiskAccess();
			break;
		case 3:
			evaluateCostPeriod();
			break;
		case 5:
			evaluateGF();
			break;
		case 6:
			evaluateCostTimeReal();
			break;
		case 7:
			evaluateSystemCost();
			break;
		default:
			break;
		}
	}

	/*
	 * TEST 0 - performance over time
	 */
	public void evaluateCostTime() {
		// With 100,000,000 operations and a refresh every 1,000,000, the loop refreshes 99 times,
		// at i = 1,000,000 through 99,000,000. The refresh check skips i = 0.
		final int noOperations = 100000000;
		final int reservoirSize = 1000000;
		final int refreshPeriod = 1000000;
		final int blockSize = ENTRYSIZE;
		final int noRepetitions = 100;

		final Tuple dummyTuple = TupleFactory.getFixedSchemaTuple(-1);

		System.out.println("# Test 0: Edbt06Evaluation.evaluateCostTime()");
		System.out.println("# ");
		System.out.println("# noOperations    = " + noOperations);
		System.out.println("# reservoirSize   = " + reservoirSize);
		System.out.println("# refreshPeriod   = " + refreshPeriod);
		System.out.println("# blockSize       = " + blockSize);
		System.out.println("# noRepetitions   = " + noRepetitions);
		System.out.println("#");
		System.out
				.println("# OPS" + DEL + "METHOD" + DEL + "SEQREAD" + DEL + "RNDREAD" + DEL
						+ "SEQWRT" + DEL + "RNDWRT" + DEL + "AVGMEM" + DEL + "MAXMEM");

		// experiment loop for smoothing the result
		for (int rep = 0; rep < noRepetitions; rep++) {

			// declare the algorithms to be tested
			final ReservoirSample rs = new ReservoirSample(reservoirSize);
			// printAll labels the sample built with false as CAND and the one built with true as
			// FULL. Both use the STACK refresh implementation, so the flag is the only difference
			// between them.
			final ReservoirSampleDeferred rsd = new ReservoirSampleDeferred(
					null, reservoirSize, false);
			rsd.setRefreshImpl(ReservoirSampleDeferred.REFRESH_IMPL.STACK);
			final ReservoirSampleDeferred rsdf = new ReservoirSampleDeferred(
					null, reservoirSize, true);
			rsdf.setRefreshImpl(ReservoirSampleDeferred.REFRESH_IMPL.STACK);

			// Adding exactly reservoirSize tuples fills each reservoir before measurement starts.
			// No disks are attached yet, so these additions are not counted on the disks read out
			// later.
			for (int i = 0; i < reservoirSize; i++) {
				rs.add(dummyTuple);
				rsd.add(dummyTuple);
				rsdf.add(dummyTuple);
			}

			// Refreshing once here processes whatever the fill left pending, before the counting
			// disks are attached.
			rsd.refresh();
			rsdf.refresh();

			// Each deferred sample gets three disks: the main disk, a log disk and a write-only
			// log disk. printAll subtracts the write-only log from the log to build the FULLR and
			// CANDR rows.
			rs.setDisk(new VirtualDisk(ENTRYSIZE));
			rsd.setDisk(new VirtualDisk(ENTRYSIZE));
			rsd.setLogDisk(new VirtualDisk(ENTRYSIZE));
			rsd.setLogDiskWriteOnly(new VirtualDisk(ENTRYSIZE));
			rsdf.setDisk(new VirtualDisk(ENTRYSIZE));
			rsdf.setLogDisk(new VirtualDisk(ENTRYSIZE));
			rsdf.setLogDiskWriteOnly(new VirtualDisk(ENTRYSIZE));

			// run the tested algorithm
			double rsdMemory = 0;
			// Each memory pair holds the sum of getMemoryOfLastRefresh over all refreshes so far
			// and the largest single value.
			double rsdMaxMemory = 0;
			double rsdfMemory = 0;
			double rsdfMaxMemory = 0;
			for (int i = 0; i < noOperations; i++) {

				// Refreshes run at every positive multiple of refreshPeriod, before that
				// iteration's add. For example, i = 1,000,000 refreshes after exactly 1,000,000
				// post-fill additions.
				if (i % refreshPeriod == 0 && i > 0) {
					rsd.refresh();
					rsdMemory += rsd.getMemoryOfLastRefresh();
					rsdMaxMemory = Math.max(rsdMaxMemory,
							rsd.getMemoryOfLastRefresh());
					rsdf.refresh();
					rsdfMemory += rsdf.getMemoryOfLastRefresh();
					rsdfMaxMemory = Math.max(rsdfMaxMemory,
							rsdf.getMemoryOfLastRefresh());
				}

				// Rows are printed every 100,000 operations, on the last operation, and just
				// before each refresh: i = 999,999 prints the state that the refresh at i =
				// 1,000,000 then changes. The average divides the summed refresh memory by i, so
				// it is memory per operation, not per refresh. At i = 2,000,000 two refreshes are
				// summed and divided by 2,000,000.
				if (i % 100000 == 0 || i + 1 == noOperations
						|| (i + 1) % refreshPeriod == 0) {
					printAll(Integer.toString(i), rs, rsd, rsdf,
							i > 0 ? rsdMemory / i : 0, rsdMaxMemory,
							i > 0 ? rsdfMemory / i : 0, rsdfMaxMemory);
				}

				// The add comes after the print, so the row labelled i shows the counters after i
				// post-fill additions.
				rs.add(dummyTuple);
				rsd.add(dummyTuple);
				rsdf.add(dummyTuple);
			}

		}

	}

	/*
	 * Evaluate the cost depending on the size - algorithm RSD and RSDF
	 */
	public void evaluateCostSize() {
		final int noOperations = 100000000;
		// Ten reservoir sizes from 1,000,000 to 10,000,000 in steps of 1,000,000. Each is run with
		// the full 100,000,000 operations, so every size gets 99 refreshes.
		final int[] reservoirSizes = { 1000000, 2000000, 3000000, 4000000,
				5000000, 6000000, 7000000, 8000000, 9000000, 10000000 };
		final int refreshPeriod = 1000000;
		final int blockSize = ENTRYSIZE;
		final int noRepetitions = 100;

		final Tuple dummyTuple = TupleFactory.getFixedSchemaTuple(-1);
		// The timer covers one whole size run, including fill and refreshes. It is printed as a
		// comment line after that size's rows.
		final Timer timer = new Timer();

		System.out.println("# Test 1: Edbt06Evaluation.evaluateCostSize()");
		System.out.println("# ");
		System.out.println("# noOperations    = " + noOperations);
		System.out
				.print("# reservoirSizes  = ");
		for (final int reservoirSize : reservoirSizes) {
			System.out.print(reservoirSize + " ");
		}
		System.out.println();
		System.out.println("# refreshPeriod   = " + refreshPeriod);
		System.out.println("# blockSize       = " + blockSize);
		System.out.println("# noRepetitions   = " + noRepetitions);
		System.out.println("#");
		System.out
				.println("# SIZE" + DEL + "METHOD" + DEL + "SEQREAD" + DEL + "RNDREAD"
						+ DEL + "SEQWRT" + DEL + "RNDWRT" + DEL + "AVGMEM" + DEL
						+ "MAXMEM");

		// experiment loop for smoothing the result
		for (int rep = 0; rep < noRepetitions; rep++) {

			for (final int reservoirSize : reservoirSizes) {

				timer.start();

				double rsdMemory = 0;
				double rsdMaxMemory = 0;
				double rsdfMemory = 0;
				double rsdfMaxMemory = 0;

				// declare the algorithms to be tested
				final ReservoirSample rs = new ReservoirSample(reservoirSize);
				final ReservoirSampleDeferred rsd = new ReservoirSampleDeferred(
						null, reservoirSize, false);
				rsd.setRefreshImpl(ReservoirSampleDeferred.REFRESH_IMPL.STACK);
				final ReservoirSampleDeferred rsdf = new ReservoirSampleDeferred(
						null, reservoirSize, true);
				rsdf.setRefreshImpl(ReservoirSampleDeferred.REFRESH_IMPL.STACK);

				// initialize sample completely
				for (int i = 0; i < reservoirSize; i++) {
					rs.add(dummyTuple);
					rsd.add(dummyTuple);
					rsdf.add(dummyTuple);
				}
				rsd.refresh();
				rsdf.refresh();

				// declare the io
				rs.setDisk(new VirtualDisk(ENTRYSIZE));
				rsd.setDisk(new VirtualDisk(ENTRYSIZE));
				rsd.setLogDisk(new VirtualDisk(ENTRYSIZE));
				rsd.setLogDiskWriteOnly(new VirtualDisk(ENTRYSIZE));
				rsdf.setDisk(new VirtualDisk(ENTRYSIZE));
				rsdf.setLogDisk(new VirtualDisk(ENTRYSIZE));
				rsdf.setLogDiskWriteOnly(new VirtualDisk(ENTRYSIZE));

				// run the tested algorithm
				for (int i = 0; i < noOperations; i++) {

					if (i % refreshPeriod == 0 && i > 0) {
						rsd.refresh();
						rsdMemory += rsd.getMemoryOfLastRefresh();
						rsdMaxMemory = Math.max(rsdMaxMemory,
								rsd.getMemoryOfLastRefresh());
						rsdf.refresh();
						rsdfMemory += rsdf.getMemoryOfLastRefresh();
						rsdfMaxMemory = Math.max(rsdfMaxMemory,
								rsdf.getMemoryOfLastRefresh());
					}

					rs.add(dummyTuple);
					rsd.add(dummyTuple);
					rsdf.add(dummyTuple);
				}

				// Only one group of rows is printed per size, after the stream ends. Average
				// memory is divided by noOperations, matching the per-operation measure used in
				// evaluateCostTime.
				printAll(Integer.toString(reservoirSize), rs, rsd, rsdf,
						rsdMemory / noOperations, rsdMaxMemory, rsdfMemory
								/ noOperations, rsdfMaxMemory);

				timer.stop();
				System.out.println("# " + timer);
			}

		}

	}

	/**
	 * Measures the average elapsed time per block of four access patterns on real files:
	 * sequential write, random write, sequential read and random read. Each pattern uses its own
	 * pre-written file, and the method pauses ten seconds between phases.
	 */
	public void evaluateDiskAccess() {
		final int noEntries = 400000;

		final int noRandom = 15000;

		final int noRepetitions = 50;

		final int blockSize = BLOCKSIZE;
		// Entry size equals block size, so entry indices map one to one onto 4096-byte blocks.
		final int bytesPerEntry = blockSize;

		// Random block indices are drawn in [0, noEntries), and the same block may be drawn more
		// than once.
		final Random random = new MyRandom();

		System.out.println("# SEQWRITE" + DEL + "RNDWRITE" + DEL + "SEQREAD"
				+ DEL + "RNDREAD");

		for (int rep = 0; rep < noRepetitions; rep++) {

			// 1. setting up
			final RealDisk disk1 = new RealDisk("/tmp/myfile1", bytesPerEntry,
					blockSize, 0, noEntries);
			// Writing all 400,000 blocks, syncing and then resetting the counters makes the file
			// full-size before the timed phase, so setup time is not included in getElapsedTime.
			disk1.writeBlock(0, noEntries - 1);
			disk1.sync();
			disk1.resetCounters();
			final RealDisk disk2 = new RealDisk("/tmp/myfile2", bytesPerEntry,
					blockSize, 0, noEntries);
			disk2.writeBlock(0, noEntries - 1);
			disk2.sync();
			disk2.resetCounters();
			final RealDisk disk3 = new RealDisk("/tmp/myfile3", bytesPerEntry,
					blockSize, 0, noEntries);
			disk3.writeBlock(0, noEntries - 1);
			disk3.sync();
			disk3.resetCounters();
			final RealDisk disk4 = new RealDisk("/tmp/myfile4", bytesPerEntry,
					blockSize, 0, noEntries);
			disk4.writeBlock(0, noEntries - 1);
			disk4.sync();
			disk4.resetCounters();
			try {
				// Sleeps ten seconds; an interrupt simply ends the pause early and is ignored.
				Thread.sleep(10000);
			} catch (final InterruptedException e) {
			}

			// 2. seq write
			disk3.setSync(true);
			// Rewrites every block in order with sync enabled. Elapsed time divided by 400,000
			// gives the time per block.
			disk3.writeBlock(0, noEntries - 1);
			disk3.close();
			// Closing before reading the elapsed time means the close is part of what is measured.
			System.out.print(((double) disk3.getElapsedTime() / noEntries)
					+ DEL);
			System.out.flush();
			try {
				Thread.sleep(10000);
			} catch (final InterruptedException e) {
			}

			// 3. rand write
			disk4.setSync(true);
			// Only 15,000 random single-block writes are timed, so the division below uses
			// noRandom rather than noEntries.
			for (int i = 0; i < noRandom; i++) {
				disk4.writeBlock(random.nextInt(noEntries));
			}
			disk4.close();
			System.out.print(((double) disk4.getElapsedTime() / noRandom)
					+ DEL);
			System.out.flush();
			try {
				Thread.sleep(10000);
			} catch (final InterruptedException e) {
			}

			// 4. seq read
			disk1.readBlock(0, noEntries - 1);
			disk1.close();
			// Sequential read of all blocks, averaged over noEntries like the sequential write.
			System.out.print(((double) disk1.getElapsedTime() / noEntries)
					+ DEL);
			System.out.flush();
			try {
				Thread.sleep(10000);
			} catch (final InterruptedException e) {
			}

			// 5. rand read
			for (int i = 0; i < noRandom; i++) {
				// Random single-block reads; as with writes, their total time is averaged over
				// noRandom.
				disk2.readBlock(random.nextInt(noEntries));
			}
			disk2.close();
			System.out.println(((double) disk2.getElapsedTime() / noRandom));
			System.out.flush();

			try {
				// The files are deleted through /bin/rm processes, which ties this test to a
				// Unix-like system. exec starts each process and returns without waiting for it to
				// finish.
				Runtime.getRuntime().exec("/bin/rm -f /tmp/myfile1");
				Runtime.getRuntime().exec("/bin/rm -f /tmp/myfile2");
				Runtime.getRuntime().exec("/bin/rm -f /tmp/myfile3");
				Runtime.getRuntime().exec("/bin/rm -f /tmp/myfile4");
			} catch (final IOException e1) {
				e1.printStackTrace();
			}
			try {
				Thread.sleep(10000);
			} catch (final InterruptedException e) {
			}
		}

	}

	/*
	 * TEST 3 - performance depending on refresh period
	 */
	public void evaluateCostPeriod() {
		final int noOperations = 100000000;
		final int reservoirSize = 1000000;
		// Periods range from 1,000 to 10,000,000. Against 100,000,000 operations, a period of
		// 1,000 gives 99,999 refreshes and a period of 10,000,000 gives 9.
		final int[] refreshPeriods = { 1000, 3000, 7000, 10000, 30000, 70000,
				100000, 500000, 1000000, 5000000, 5000000, 10000000 };
		final int blockSize = ENTRYSIZE;
		final int noRepetitions = 100;

		final Tuple dummyTuple = TupleFactory.getFixedSchemaTuple(-1);
		final Timer timer = new Timer();

		System.out.println("# Test 3: Edbt06Evaluation.evaluateCostPeriod()");
		System.out.println("# ");
		System.out.println("# noOperations    = " + noOperations);
		System.out.println("# reservoirSize   = " + reservoirSize);
		System.out
				.print("# refreshPeriods  = ");
		for (final int refreshPeriod : refreshPeriods) {
			System.out.print(refreshPeriod + " ");
		}
		System.out.println();
		System.out.println("# blockSize       = " + blockSize);
		System.out.println("# noRepetitions   = " + noRepetitions);
		System.out.println("#");
		System.out
				.println("# PERIOD" + DEL + "METHOD" + DEL + "SEQREAD" + DEL + "RNDREAD"
						+ DEL + "SEQWRT" + DEL + "RNDWRT" + DEL + "AVGMEM" + DEL
						+ "MAXMEM");

		// experiment loop for smoothing the result
		for (int rep = 0; rep < noRepetitions; rep++) {

			for (final int refreshPeriod : refreshPeriods) {

				timer.start();

				double rsdMemory = 0;
				double rsdMaxMemory = 0;
				double rsdfMemory = 0;
				double rsdfMaxMemory = 0;

				// declare the algorithms to be tested
				final ReservoirSample rs = new ReservoirSample(reservoirSize);
				final ReservoirSampleDeferred rsd = new ReservoirSampleDeferred(
						null, reservoirSize, false);
				rsd.setRefreshImpl(ReservoirSampleDeferred.REFRESH_IMPL.STACK);
				final ReservoirSampleDeferred rsdf = new ReservoirSampleDeferred(
						null, reservoirSize, true);
				rsdf.setRefreshImpl(ReservoirSampleDeferred.REFRESH_IMPL.STACK);

				// initialize sample completely
				for (int i = 0; i < reservoirSize; i++) {
					rs.add(dummyTuple);
					rsd.add(dummyTuple);
					rsdf.add(dummyTuple);
				}
				rsd.refresh();
				rsdf.refresh();

				// declare the io
				rs.setDisk(new VirtualDisk(ENTRYSIZE));
				rsd.setDisk(new VirtualDisk(ENTRYSIZE));
				rsd.setLogDisk(new VirtualDisk(ENTRYSIZE));
				rsd.setLogDiskWriteOnly(new VirtualDisk(ENTRYSIZE));
				rsdf.setDisk(new VirtualDisk(ENTRYSIZE));
				rsdf.setLogDisk(new VirtualDisk(ENTRYSIZE));
				rsdf.setLogDiskWriteOnly(new VirtualDisk(ENTRYSIZE));

				// run the tested algorithm
				for (int i = 0; i < noOperations; i++) {

					// Same refresh rule as evaluateCostTime, with the period taken from the
					// current loop value.
					if (i % refreshPeriod == 0 && i > 0) {
						rsd.refresh();
						rsdMemory += rsd.getMemoryOfLastRefresh();
						rsdMaxMemory = Math.max(rsdMaxMemory,
								rsd.getMemoryOfLastRefresh());
						rsdf.refresh();
						rsdfMemory += rsdf.getMemoryOfLastRefresh();
						rsdfMaxMemory = Math.max(rsdfMaxMemory,
								rsdf.getMemoryOfLastRefresh());
					}

					rs.add(dummyTuple);
					rsd.add(dummyTuple);
					rsdf.add(dummyTuple);
				}

				// The row key is the refresh period, and memory is again averaged per operation.
				printAll(Integer.toString(refreshPeriod), rs, rsd, rsdf,
						rsdMemory / noOperations, rsdMaxMemory, rsdfMemory
								/ noOperations, rsdfMaxMemory);

				timer.stop();
				System.out.println("# " + timer);
			}

		}

	}

	/**
	 * Compares the three samples against a GeometricFile across buffer sizes, and sizes the main
	 * disks of the other samples by the memory the geometric file reports.
	 */
	public void evaluateGF() {
		final int noOperations = 100000000;
		final int reservoirSize = 1000000;
		final List<Integer> bufferSizes = new LinkedList<Integer>();
		bufferSizes.add(1400);
		bufferSizes.add(5000);
		// Adds 10,000 through 100,000 in steps of 10,000, ten values, which with 1,400 and 5,000
		// gives twelve buffer sizes.
		for (int c = 10000; c <= 100000; c += 10000) {
			bufferSizes.add(c);
		}
		final int blockSize = ENTRYSIZE;
		final int noRepetitions = 100;

		final Tuple dummyTuple = TupleFactory.getFixedSchemaTuple(-1);
		final Timer timer = new Timer();

		System.out.println("# Test 5: Edbt06Evaluation.evaluateGF()");
		System.out.println("# ");
		System.out.println("# noOperations    = " + noOperations);
		System.out.println("# reservoirSize   = " + reservoirSize);
		System.out
				.print("# buffersizes     = ");
		for (final int b : bufferSizes) {
			System.out.print(b + " ");
		}
		System.out.println();
		System.out.println("# blockSize       = " + blockSize);
		System.out.println("# noRepetitions   = " + noRepetitions);
		System.out.println("#");
		System.out
				.println("# BUFFER" + DEL + "REALMEM" + DEL + "METHOD" + DEL + "SEQREAD"
						+ DEL + "RNDREAD" + DEL + "SEQWRT" + DEL + "RNDWRT"
						+ DEL + "AVGMEM" + DEL + "MAXMEM");
		for (int rep = 0; rep < noRepetitions; rep++) {
			for (final int bufferSize : bufferSizes) {

				timer.start();

				// declare the algorithms to be tested
				final ReservoirSample rs = new ReservoirSample(reservoirSize);
				final ReservoirSampleDeferred rsd = new ReservoirSampleDeferred(
						null, reservoirSize, false);
				rsd.setRefreshImpl(ReservoirSampleDeferred.REFRESH_IMPL.STACK);
				final ReservoirSampleDeferred rsdf = new ReservoirSampleDeferred(
						null, reservoirSize, true);
				rsdf.setRefreshImpl(ReservoirSampleDeferred.REFRESH_IMPL.STACK);

				// The geometric file gets the reservoir size, the buffer size and the entry size.
				// Its target size is printed because it can differ from reservoirSize.
				final GeometricFile gf = new GeometricFile(reservoirSize,
						bufferSize, ENTRYSIZE);

				System.out.println("# actual target size of gf: "
						+ gf.getTargetSize());

				// This disk is used only during the fill; it is replaced at the end of the setup
				// so the fill's I/O is left out of the GF row.
				gf.setDisk(new VirtualDisk(ENTRYSIZE));

				// fill all up
				for (int i = 0; i < reservoirSize; i++) {
					rs.add(dummyTuple);
					rsd.add(dummyTuple);
					rsdf.add(dummyTuple);
					gf.add(dummyTuple);
				}
				rsd.refresh();
				rsdf.refresh();

				// declare the io
				final int realMemoryConsumption = gf.getMemoryConsumption();
				rs.setDisk(new VirtualDisk(ENTRYSIZE, realMemoryConsumption));
				rsd.setDisk(new VirtualDisk(ENTRYSIZE, realMemoryConsumption));
				rsd.setLogDisk(new VirtualDisk(ENTRYSIZE));
				rsd.setLogDiskWriteOnly(new VirtualDisk(ENTRYSIZE));
				rsdf
						.setDisk(new VirtualDisk(ENTRYSIZE,
								realMemoryConsumption));
				rsdf.setLogDisk(new VirtualDisk(ENTRYSIZE));
				rsdf.setLogDiskWriteOnly(new VirtualDisk(ENTRYSIZE));
				gf.setDisk(new VirtualDisk(ENTRYSIZE));

				// run the tested algorithm
				for (int i = 0; i < noOperations; i++) {

					rs.add(dummyTuple);
					rsd.add(dummyTuple);
					rsdf.add(dummyTuple);
					gf.add(dummyTuple);
					// Deferred refreshes follow the geometric file's buffer flushes instead of a
					// fixed period, so both deferred samples and the geometric file reorganise at
					// the same points in the stream.
					if (gf.lastIndexFlushedBuffer()) {
						rsd.refresh();
						rsdf.refresh();
					}

				}

				// The key combines the buffer size and the real memory, filling the BUFFER and
				// REALMEM columns. Memory is passed as -1 because this test does not track refresh
				// memory.
				printAll(bufferSize + DEL + realMemoryConsumption, rs, rsd,
						rsdf, -1, -1, -1, -1);
				// The GF row uses only the geometric file's disk; its null log disk is replaced
				// inside printStatus.
				printStatus(bufferSize + DEL + realMemoryConsumption, "GF",
						(VirtualDisk) gf.getDisk(), null, -1, -1);
				
				timer.stop();
				System.out.println("# " + timer);
			}

		}

	}

	/*
	 * Evaluate the (single) cost over time for RSD with real file
	 */
	public void evaluateCostTimeReal() {
		// Runs one repetition that measures the time of the deferred candidate sample on a real
		// file attached as its log disk. No main disk is set on this sample.
		final int noOperations = 100000000;
		final int reservoirSize = 1000000;
		final int refreshPeriod = 1000000;
		final int noRepetitions = 1;

		final Tuple dummyTuple = TupleFactory.getFixedSchemaTuple(-1);

		System.out.println("# Test 7: Edbt06Evaluation.evaluateCostTimeReal()");
		System.out.println("# ");
		System.out.println("# noOperations    = " + noOperations);
		System.out.println("# reservoirSize   = " + reservoirSize);
		System.out.println("# refreshPeriod   = " + refreshPeriod);
		System.out.println("# noRepetitions   = " + noRepetitions);
		System.out.println("#");
		System.out.println("# OPS" + DEL + "METHOD" + DEL + "TIME");

		for (int rep = 0; rep < noRepetitions; rep++) {

			final Timer t = new Timer();

			final RealDisk disk = new RealDisk(FILEPREFIX1 + "_RSD",
					ENTRYSIZE, BLOCKSIZE);

			// declare the algorithms to be tested
			final ReservoirSampleDeferred rsd = new ReservoirSampleDeferred(
					null, reservoirSize, false);
			rsd.setRefreshImpl(ReservoirSampleDeferred.REFRESH_IMPL.STACK);

			for (int i = 0; i < reservoirSize; i++) {
				rsd.add(dummyTuple);
			}

			rsd.refresh();

			rsd.setLogDisk(disk);

			// run the tested algorithm
			for (int i = 0; i < noOperations; i++) {

				// Refreshes follow the same rule as evaluateCostTime, but they run outside the
				// timed section.
				if (i % refreshPeriod == 0 && i > 0) {
					rsd.refresh();
				}

				// Prints the running time every 1,000 operations, on the last operation and just
				// before each refresh.
				if (i % 1000 == 0 || i + 1 == noOperations
						|| (i + 1) % refreshPeriod == 0) {
					System.out.println(i + DEL + "CAND" + DEL + t);
				}

				// The timer is resumed and stopped around each add only, so the printed time is
				// the running total of add calls and leaves out refreshes and printing.
				t.resume();
				rsd.add(dummyTuple);
				t.stop();
			}
			// The real disk is closed once, after all operations of this repetition.
			disk.close();
		}

	}

	/*
	 * Evaluate the time and memory of adding candidates and refreshing for
	 * the different refresh implementations and the geometric file
	 */
	private void evaluateSystemCost() {
		// Candidate counts are 1, 5,000 and 500,000 through 5,000,000 in steps of 500,000, twelve
		// values in all. Each count is measured on fresh objects.
		final List<Integer> noCandidates = new LinkedList<Integer>();
		noCandidates.add(1);
		noCandidates.add(5000);
		for (int c = 500000; c <= 5000000; c += 500000) {
			noCandidates.add(c);
		}
		final int reservoirSize = 1000000;
		final int blockSize = ENTRYSIZE;
		final int noRepetitions = 100;

		final Tuple dummyTuple = TupleFactory.getFixedSchemaTuple(-1);

		System.out.println("# Test 7: Edbt06Evaluation.evaluateSystemCost()");
		System.out.println("# ");
		System.out
				.print("# noCandidates    = ");
		for (final int c : noCandidates) {
			System.out.print(c + " ");
		}
		System.out.println();
		System.out.println("# reservoirSize   = " + reservoirSize);
		System.out.println("# blockSize       = " + blockSize);
		System.out.println("# noRepetitions   = " + noRepetitions);
		System.out.println("#");
		System.out.println("# NOCAND" + DEL + "METHOD" + DEL + "TIME" + DEL
				+ "MEMORY");

		for (int rep = 0; rep < noRepetitions; rep++) {
			for (final int c : noCandidates) {

				// declare the algorithms to be tested
				final ReservoirSampleDeferred rsdArray = new ReservoirSampleDeferred(
						null, reservoirSize, false);
				rsdArray.setRefreshImpl(ReservoirSampleDeferred.REFRESH_IMPL.ARRAY);
				final ReservoirSampleDeferred rsdStack = new ReservoirSampleDeferred(
						null, reservoirSize, false);
				rsdStack.setRefreshImpl(ReservoirSampleDeferred.REFRESH_IMPL.STACK);
				final ReservoirSampleDeferred rsdNomem = new ReservoirSampleDeferred(
						null, reservoirSize, false);
				rsdNomem.setRefreshImpl(ReservoirSampleDeferred.REFRESH_IMPL.NOMEM);
				// The geometric file's buffer holds at least 5,000 tuples even when fewer
				// candidates are added. This one is built with 32 * 1024 as its third argument
				// instead of ENTRYSIZE.
				final GeometricFile gf = new GeometricFile(reservoirSize,
						Math.max(c, 5000), 32 * 1024);
				for (int i = 0; i < reservoirSize; i++) {
					rsdArray.add(dummyTuple);
					rsdStack.add(dummyTuple);
					rsdNomem.add(dummyTuple);
					gf.add(dummyTuple);
				}

				rsdArray.refresh();
				rsdStack.refresh();
				rsdNomem.refresh();
				final Timer timerRsdArray = new Timer();
				final Timer timerRsdStack = new Timer();
				final Timer timerRsdNomem = new Timer();
				final Timer timerGf = new Timer();

				// run the tested algorithm
				for (int i = 0; i < c; i++) {

					// Each method has its own timer, resumed and stopped around its own call, so
					// the calls made in the same iteration do not count toward each other's time.
					timerRsdArray.resume();
					rsdArray.addCandidate(dummyTuple);
					timerRsdArray.stop();

					timerRsdStack.resume();
					rsdStack.addCandidate(dummyTuple);
					timerRsdStack.stop();

					timerRsdNomem.resume();
					rsdNomem.addCandidate(dummyTuple);
					timerRsdNomem.stop();

					timerGf.resume();
					gf.addToBuffer(dummyTuple);
					timerGf.stop();

				}

				// The deferred timers also include the final refresh that applies the candidates.
				// The geometric file has no matching refresh step, so its time covers only
				// addToBuffer.
				timerRsdArray.resume();
				rsdArray.refresh();
				timerRsdArray.stop();

				timerRsdStack.resume();
				rsdStack.refresh();
				timerRsdStack.stop();

				timerRsdNomem.resume();
				rsdNomem.refresh();
				timerRsdNomem.stop();

				System.out.println(c + DEL + "ARRAY" + DEL
						+ timerRsdArray.getElapsedTime() + DEL
						+ rsdArray.getMemoryOfLastRefresh());
				System.out.println(c + DEL + "STACK" + DEL
						+ timerRsdStack.getElapsedTime() + DEL
						+ rsdStack.getMemoryOfLastRefresh());
				System.out.println(c + DEL + "NOMEM" + DEL
						+ timerRsdNomem.getElapsedTime() + DEL
						+ rsdNomem.getMemoryOfLastRefresh());
				// GF rows appear only for c of at least 5,000, so c = 1 has none. The reported GF
				// memory is its own consumption plus c.
				if (c >= 5000) {
					System.out.println(c + DEL + "GF" + DEL
							+ timerGf.getElapsedTime() + DEL
							+ (gf.getMemoryConsumption() + c));
				}
			}
		}

	}

	/*
	 * Print out the IO statistics in one line
	 */
	private void printAll(String x, final ReservoirSample rs,
			final ReservoirSampleDeferred rsd,
			final ReservoirSampleDeferred rsdf, double rsdAvgMemory,
			double rsdMaxMemory, double rsdfAvgMemory, double rsdfMaxMemory) {

		// Prints seven rows for one key. IMMDT is the immediate sample's disk. FULL and CAND are
		// the write-only log disks alone. FULLR and CANDR are the main disk plus the log disk
		// minus the write-only log. FULLD and CANDD are the main disk plus the full log disk.
		printStatus(x, "IMMDT", (VirtualDisk) rs.getDisk(), null, 0, 0);

		printStatus(x, "FULL", null, (VirtualDisk) rsdf.getLogDiskWriteOnly(),
				0, 0);
		VirtualDisk tempDisk = (VirtualDisk) rsdf.getLogDisk();
		if (tempDisk != null) {
			// The subtraction is applied to a new VirtualDisk built from the log disk rather than
			// to the sample's own log disk, so the later FULLD row still sees the full log counts.
			tempDisk = new VirtualDisk(tempDisk);
			if (tempDisk != null) {
				tempDisk.substract((VirtualDisk) rsdf.getLogDiskWriteOnly());
			}
		}
		printStatus(x, "FULLR", (VirtualDisk) rsdf.getDisk(), tempDisk,
				rsdfAvgMemory, rsdfMaxMemory);
		printStatus(x, "FULLD", (VirtualDisk) rsdf.getDisk(),
				(VirtualDisk) rsdf.getLogDisk(), rsdfAvgMemory, rsdfMaxMemory);

		printStatus(x, "CAND", null, (VirtualDisk) rsd.getLogDiskWriteOnly(),
				0, 0);
		tempDisk = (VirtualDisk) rsd.getLogDisk();
		if (tempDisk != null) {
			// Same derivation as for the full-logging sample, so CANDR excludes write-only log
			// traffic while CANDD includes it.
			tempDisk = new VirtualDisk(tempDisk);
			if (tempDisk != null) {
				tempDisk.substract((VirtualDisk) rsd.getLogDiskWriteOnly());
			}
		}
		printStatus(x, "CANDR", (VirtualDisk) rsd.getDisk(), tempDisk,
				rsdAvgMemory, rsdMaxMemory);
		printStatus(x, "CANDD", (VirtualDisk) rsd.getDisk(),
				(VirtualDisk) rsd.getLogDisk(), rsdAvgMemory, rsdMaxMemory);
	}

	/*
	 * print out the given disks
	 */
	private void printStatus(String x, final String algorithm,
			final VirtualDisk disk, final VirtualDisk logDisk,
			double avgMemory, double maxMemory) {
		VirtualDisk disk2 = disk;
		// A missing disk or log disk is replaced by this freshly constructed VirtualDisk, whose
		// counters are then summed in its place, so callers may pass null for either.
		VirtualDisk empty = new VirtualDisk(127);
		if (disk2 == null) {
			disk2 = empty;
		}
		VirtualDisk logDisk2 = logDisk;
		if (logDisk2 == null) {
			logDisk2 = empty;
		}

		// Each I/O column is the sum of the main and log disk counters, in the order sequential
		// reads, random reads, sequential writes, random writes. The two memory values come after
		// them.
		System.out.println(x + DEL + algorithm + DEL
				+ (disk2.getBlocksReadSeq() + logDisk2.getBlocksReadSeq())
				+ DEL + (disk2.getBlocksReadRnd() + logDisk2.getBlocksReadRnd())
				+ DEL
				+ (disk2.getBlocksWrittenSeq() + logDisk2.getBlocksWrittenSeq())
				+ DEL
				+ (disk2.getBlocksWrittenRnd() + logDisk2.getBlocksWrittenRnd())
				+ DEL + avgMemory + DEL + maxMemory);
	}

	public static void main(final String[] args) {
		// Creates the evaluation and hands the command-line arguments to the inherited run method.
		final Edbt06Evaluation myEval = new Edbt06Evaluation();
		myEval.run(args);
	}

}
