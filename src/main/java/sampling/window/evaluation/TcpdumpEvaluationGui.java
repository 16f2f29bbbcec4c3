/*
 * Replays a binary packet trace through several sliding-window sampling schemes and plots their
 * estimates of a chosen window statistic against the exact value. The constructor binds GUI
 * controls to value holders, and runTest calls load and then go, so the file is always read before
 * sampling starts. load parses fixed-size records into parallel arrays, and each tuple carries
 * only its row index. go feeds the tuples in time order to every selected sample, keeps the exact
 * window aggregates alongside, and adds one plotted point per interval. It ends by printing each
 * sample's timing and mean absolute deviation.
 */
package sampling.window.evaluation;

import data.functions.GenericFunction;
import data.functions.NumericFunction;
import data.type.BooleanValue;
import data.type.DoubleValue;
import data.type.IntegerValue;
import data.type.Tuple;
import data.type.TupleFactory;

import evaluation.Timer;
import evaluation.gui.EvaluationGUI;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import math.random.MyRandom;

import org.jfree.data.xy.XYSeries;

import sampling.window.BoundedPrioritySampleWOR;
import sampling.window.WindowSample;
import sampling.window.stratified.AbstractStratifiedWindowSample;
import sampling.window.stratified.DPMergeStrategy;
import sampling.window.stratified.EquiWidthStratifiedWindowSample;
import sampling.window.stratified.ExhaustiveEnumerationMergeStrategy;
import sampling.window.stratified.GreedyMergeStrategy;
import sampling.window.stratified.MergeBasedStratifiedWindowSample;

public class TcpdumpEvaluationGui extends EvaluationGUI {
	private static final long serialVersionUID = -4419207299897269017L;

	/**
	 * Read from under data/ and picked by the index held in the file combo box.
	 */
	public final String[] files = new String[] {
		"wwwdb-20070905-20071004.bin"
	};
	
	/**
	 * The order must match the cases of the switch in go: the index held in statistic selects the
	 * case, so the default of 4 starts on "cve".
	 */
	public final String[] statistics = new String[]{
		"count",
		"average",
		"sum",
		"count distinct",
		"cve",
		"stddev"
	};
	
	private int size;

	/**
	 * Parallel arrays indexed by row number; the tuple at a row holds that row number as value 0,
	 * which the functions in go use to look up the fields.
	 */
	private Tuple[] population;
	private double[] timestamps;
	private int[] sourceips;
	private short[] sourceports;
	private int[] destips;
	private short[] destports;
	private int[] lengths;

	private IntegerValue file = new IntegerValue(0);
	/**
	 * Starts at -1 so the first load always reads; load skips rereading while the selected file
	 * stays the same.
	 */
	private int loadedFile = -1;

	private IntegerValue statistic = new IntegerValue(4);
	private DoubleValue windowLength = new DoubleValue(1d);
	private IntegerValue sampleSize = new IntegerValue(1000);
	private IntegerValue noStrata = new IntegerValue(10);
	private IntegerValue noPoints = new IntegerValue(1000);
	private BooleanValue plotBoundedPriority = new BooleanValue(false);
	private BooleanValue plotStratifiedEquiWidth = new BooleanValue(false);
	private BooleanValue plotStratifiedMergeOpt = new BooleanValue(false);
	private BooleanValue plotStratifiedMergeDP = new BooleanValue(true);
	private BooleanValue plotStratifiedMergeGreedy = new BooleanValue(false);

	/**
	 * Caps the rows read; a value of 0 or less removes the cap.
	 */
	private int maxRows = 100000;

	private MyRandom random = new MyRandom();

	public TcpdumpEvaluationGui() {
		super(1);

		addComboBox("File:", files, file);
		addComboBox("Statistic:", statistics, statistic);
		addNumberTextField("Window length:", windowLength);
		addIntegerTextField("Sample size:", sampleSize);
		addIntegerTextField("No. strata:", noStrata);
		addIntegerTextField("Plotted points:", noPoints);
		addCheckBox("bounded:", plotBoundedPriority);
		addCheckBox("equi:", plotStratifiedEquiWidth);
		addCheckBox("merge opt:", plotStratifiedMergeOpt);
		addCheckBox("merge dp:", plotStratifiedMergeDP);
		addCheckBox("merge greedy:", plotStratifiedMergeGreedy);

		setExtendedState(MAXIMIZED_BOTH);
	}

	/**
	 * Number of arrivals after <code>from</code> up to and including <code>to</code>, located by binary search on the timestamps.
	 */
	private int noArrivals(double from, double to) {
		if (to < from) {
			throw new IllegalStateException();
		}

		// A miss returns -(insertion point) - 1, so negating and subtracting one gives the first
		// index whose timestamp exceeds the key.
		int fromIndex = Arrays.binarySearch(timestamps, from);
		if (fromIndex < 0) {
			fromIndex = -(fromIndex + 1);
		} else {
			// On a hit, binarySearch may land on any of several equal timestamps, so stepping past
			// all of them gives the first index strictly greater than from.
			while (fromIndex < timestamps.length && timestamps[fromIndex] <= from)
				fromIndex++;
		}
		
		int toIndex = Arrays.binarySearch(timestamps, to);
		if (toIndex < 0) {
			toIndex = -(toIndex + 1);
		} else {
			while (toIndex < timestamps.length && timestamps[toIndex] <= to)
				toIndex++;
		}
		
		// Counts the timestamps t with from < t <= to.
		return toIndex - fromIndex;
	}

	@Override
	public void runTest(int testNo) {
		// Loading comes first so that go always sees arrays for the selected file; on an I/O error
		// the test is skipped.
		try {
			load();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		switch (testNo) {
		case 0:
			go();
			break;
		default:
			break;
		}
	}

	private void load() throws IOException {
		if (loadedFile == file.getInt()) {
			return;
		}

		System.out.print("Loading file '" + files[file.getInt()] + "'... ");
		Timer timer = new Timer();
		timer.start();

		File f = new File("data/" + files[file.getInt()]);

		// Each record takes 22 bytes: an 8-byte long, int, short, int, short and unsigned short,
		// matching the reads below.
		size = (int) (f.length() / 22L);
		if (maxRows > 0) {
			size = Math.min(size, maxRows);
		}
		population = new Tuple[size];
		timestamps = new double[size];
		sourceips = new int[size];
		sourceports = new short[size];
		destips = new int[size];
		destports = new short[size];
		lengths = new int[size];

		DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(f)));

		Double first = null;
		Double ts = null;
		int index = 0;
		try {
			for (; index < size; index++) {
				// Dividing the long by 1000, 60 and 60 gives hours, treating it as milliseconds.
				ts = in.readLong() / 1000.0 / 60 / 60; // hours
				if (first == null) {
					first = ts;
				}
				// Timestamps are shifted so the first record is at 0, which lets go start plotting
				// at 0.0.
				ts = ts - first;

				// The tuple carries only the row index; the values stay in the arrays.
				Tuple t = TupleFactory.getFixedSchemaTuple(index);
				population[index] = t;
				timestamps[index] = ts;
				sourceips[index] = in.readInt();
				sourceports[index] = in.readShort();
				destips[index] = in.readInt();
				destports[index] = in.readShort();
				lengths[index] = in.readUnsignedShort();
			}
		} catch (EOFException e) {
		}
		in.close();

		loadedFile = file.getInt();
		timer.stop();

		System.out.println(timer);
		System.out.println("Number of entries: " + size);
		// Multiplying back by 1000*60*60 restores milliseconds, adding first to the relative last
		// timestamp.
		System.out.println("First entry      : " + new Date((long) (first * 1000 * 60 * 60)));
		System.out.println("Last entry       : " + new Date((long) ((ts + first) * 1000 * 60 * 60)));
		System.out.println("Timespan         : " + ts + "h");
		// Integer size divided by double hours gives a double rate.
		System.out.println("Avg. entries/hour: " + size / ts);
		System.out.println();
	}

	private void go() {

		System.out.println("go()\n----");

		// Spacing of plotted points across the whole trace; for example a 720 hour span with 1000
		// points gives 0.72 hours.
		final double plotInterval = (timestamps[size - 1] - timestamps[0]) / noPoints.getInt();

		NumericFunction timestampFunction = new NumericFunction() {
			@Override
			public Double compute(Tuple t) {
				// Recovers the row index from value 0 and reads the timestamp array.
				return timestamps[t.getValue(0).getInt()];
			}
		};

		NumericFunction valueFunction = new NumericFunction() {
			@Override
			public Double compute(Tuple t) {
				return (double) lengths[t.getValue(0).getInt()];
			}
		};

		GenericFunction distinctValueFunction = new GenericFunction() {
			@Override
			public Object compute(Tuple t) {
				int index = t.getValue(0).getInt();
				// Distinct values are counted on source IPs, while valueFunction reads packet
				// lengths.
				return sourceips[index];
			}
		};

		int noSamples = 0;
		noSamples += plotBoundedPriority.getBoolean() ? 1 : 0;
		noSamples += plotStratifiedEquiWidth.getBoolean() ? 1 : 0;
		noSamples += plotStratifiedMergeOpt.getBoolean() ? 1 : 0;
		// The DP option adds two samples, one with exact arrival counts and one without, so it
		// counts 2.
		noSamples += plotStratifiedMergeDP.getBoolean() ? 2 : 0;
		noSamples += plotStratifiedMergeGreedy.getBoolean() ? 1 : 0;

		WindowSample[] samples = new WindowSample[noSamples];
		String[] names = new String[noSamples];
		int index = 0;
		if (plotBoundedPriority.getBoolean()) {
			samples[index] = new BoundedPrioritySampleWOR(sampleSize.getInt(), timestampFunction, windowLength.getDouble());
			names[index] = "Bounded priority";
			index++;
		}
		if (plotStratifiedEquiWidth.getBoolean()) {
			samples[index] = new EquiWidthStratifiedWindowSample(noStrata.getInt(), sampleSize.getInt() / noStrata.getInt(),
					timestampFunction, windowLength.getDouble(), random);
			names[index] = "Stratified (equi width)";
			index++;
		}
		if (plotStratifiedMergeOpt.getBoolean()) {
			samples[index] = new MergeBasedStratifiedWindowSample(noStrata.getInt(), sampleSize.getInt() / noStrata.getInt(),
					new ExhaustiveEnumerationMergeStrategy(), timestampFunction, windowLength.getDouble(), random) {
				// Answers arrival queries with exact counts from the trace, between the sample's
				// now and t.
				@Override
				public double estimateArrivalsUntil(double t) {
					return noArrivals(now, t);
				}

				@Override
				protected boolean trustEstimatedArrivals() {
					return true;
				}
			};
			names[index] = "Stratified (merge opt)";
			index++;
		}
		if (plotStratifiedMergeDP.getBoolean()) {
			samples[index] = new MergeBasedStratifiedWindowSample(noStrata.getInt(), sampleSize.getInt() / noStrata.getInt(),
					new DPMergeStrategy(), timestampFunction, windowLength.getDouble(), random) {
				@Override
				public double estimateArrivalsUntil(double t) {
					return noArrivals(now, t);
				}

				@Override
				protected boolean trustEstimatedArrivals() {
					return true;
				}
			};
			names[index] = "Stratified (merge dp)";
			index++;
			// Same DP strategy but with no overrides, so the sample relies on its own arrival
			// estimation.
			samples[index] = new MergeBasedStratifiedWindowSample(noStrata.getInt(), sampleSize.getInt() / noStrata.getInt(),
					new DPMergeStrategy(), timestampFunction, windowLength.getDouble(), random);
			names[index] = "Stratified (merge dp, est)";
			index++;
		}
		if (plotStratifiedMergeGreedy.getBoolean()) {
			samples[index] = new MergeBasedStratifiedWindowSample(noStrata.getInt(), sampleSize.getInt() / noStrata.getInt(),
					new GreedyMergeStrategy(), timestampFunction, windowLength.getDouble(), random) {
				@Override
				public double estimateArrivalsUntil(double t) {
					return noArrivals(now, t);
				}

				@Override
				protected boolean trustEstimatedArrivals() {
					return true;
				}
			};
			names[index] = "Stratified (merge greedy)";
		}

		final XYSeries exactSeries = newXYSeries("exact");

		final XYSeries[] series = new XYSeries[noSamples];

		final Timer[] timers = new Timer[noSamples];

		Double[] sumAbsoluteDevs = new Double[noSamples];

		int noComputed = 0;

		for (index = 0; index < noSamples; index++) {
			series[index] = newXYSeries(names[index]);
			timers[index] = new Timer();
			sumAbsoluteDevs[index] = 0d;
		}

		// Count per distinct value in the exact window, so a value leaves the map only when its
		// last tuple expires.
		Map<Object, Integer> dvMap = new HashMap<Object, Integer>();

		List<Tuple> window = new LinkedList<Tuple>();

		double sum = 0.0;

		int nextIndex = 0;
		double nextPlotted = 0.0;
		// Each pass adds every tuple up to nextPlotted, advances the samples, evicts expired
		// tuples, and records one point.
		while (nextIndex < population.length) {

			for (; nextIndex < population.length; nextIndex++) {
				Tuple t = population[nextIndex];

				Double ts = timestampFunction.compute(t);
				// The first tuple past the plot time is left for the next pass, since nextIndex is
				// not advanced.
				if (ts > nextPlotted) {
					break;
				}

				// Only add is timed; resume and stop accumulate time across calls.
				for (index = 0; index < noSamples; index++) {
					timers[index].resume();
					samples[index].add(t);
					timers[index].stop();
				}

				sum += valueFunction.compute(t);

				// The distinct-value map is maintained only when count distinct is selected, to
				// avoid the map work otherwise.
				if (statistic.getInt() == 3) {
					Object distinctValue = distinctValueFunction.compute(t);
					Integer count = dvMap.get(distinctValue);
					count = count == null ? 1 : count + 1;
					dvMap.put(distinctValue, count);
				}

				window.add(t);
			}

			for (index = 0; index < noSamples; index++) {
				// Called for every sample, also when no tuple arrived in this interval.
				samples[index].advanceTime(nextPlotted);
			}

			// The exact window keeps timestamps in (nextPlotted - windowLength, nextPlotted]; with
			// length 1 and nextPlotted 5.0, a tuple at 4.0 is removed.
			while (window.size() > 0 && timestampFunction.compute(window.get(0)) <= nextPlotted - windowLength.getDouble()) {
				Tuple tExpired = window.remove(0);

				sum -= valueFunction.compute(tExpired);

				if (statistic.getInt() == 3) {
					Object distinctValue = distinctValueFunction.compute(tExpired);
					Integer count = dvMap.get(distinctValue);
					// The count is at least 1 here because every evicted tuple was counted when it
					// was added.
					if (count == 1) {
						dvMap.remove(distinctValue);
					} else {
						dvMap.put(distinctValue, count - 1);
					}
				}
			}

			noComputed++;

			double exactValue = 0d;
			double[] values = new double[noSamples];

			switch (statistic.getInt()) {
			case 0: // count
				exactValue = window.size();
				for (index = 0; index < noSamples; index++) {
					values[index] = samples[index].estimateCount();
				}
				break;
			case 1: // avg
				// With an empty window this divides 0.0 by 0, giving NaN.
				exactValue = sum / window.size();
				for (index = 0; index < noSamples; index++) {
					values[index] = samples[index].estimateAvg(valueFunction);
				}
				break;
			case 2: // sum
				exactValue = sum;
				for (index = 0; index < noSamples; index++) {
					values[index] = samples[index].estimateSum(valueFunction);
				}
				break;
			case 3: // count distinct
				exactValue = dvMap.keySet().size();
				for (index = 0; index < noSamples; index++) {
					values[index] = samples[index].estimateDistinctValues(distinctValueFunction);
				}
				break;
			case 4: // cve
				// exactValue stays 0 here; samples that are not stratified plot 0.0.
				for (index = 0; index < noSamples; index++) {
					if (samples[index] instanceof AbstractStratifiedWindowSample) {
						AbstractStratifiedWindowSample sample = (AbstractStratifiedWindowSample) samples[index];
						values[index] = sample.getCve();
					} else {
						values[index] = 0.0;
					}
				}
				break;
			case 5: // stddev
				for (index = 0; index < noSamples; index++) {
					if (samples[index] instanceof AbstractStratifiedWindowSample) {
						AbstractStratifiedWindowSample sample = (AbstractStratifiedWindowSample) samples[index];
						values[index] = Math.sqrt(sample.getVariance());
					} else {
						values[index] = 0.0;
					}
				}
				break;
			}

			exactSeries.add(nextPlotted, exactValue);
			for (index = 0; index < noSamples; index++) {
				series[index].add(nextPlotted, values[index]);
				// Accumulates absolute errors; divided by noComputed later to give the average
				// absolute deviation.
				sumAbsoluteDevs[index] += Math.abs(values[index] - exactValue);
			}

			nextPlotted += plotInterval;
		}

		for (index = 0; index < noSamples; index++) {
			// Times cover only the add calls of each sample.
			System.out.println(names[index] + ": " + timers[index] + ", AAD: " + sumAbsoluteDevs[index] / noComputed);
		}
	}

	public static void main(String[] args) {
		// Constructing the frame is enough; tests run through the inherited GUI.
		new TcpdumpEvaluationGui();
	}
}
