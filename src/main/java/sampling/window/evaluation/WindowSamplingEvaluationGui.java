/*
 * Drives several sliding-window samplers with synthetic timestamp streams and plots their sample
 * sizes and memory use over time in an EvaluationGUI window. runTest maps test numbers 0 to 7 to
 * scenarios. Most scenarios call create() to build fresh samplers and series from the current
 * sampleSize, windowLength and lambda, then generate exponential inter-arrival gaps, call update
 * at fixed grid times before adding each arrival, and finish with enableNotify. The three combo
 * boxes rewrite these shared fields and recompute q, so a change only affects samplers built by a
 * later run; estimate and exampleForPaper build their own samplers and series.
 */
package sampling.window.evaluation;

import cern.jet.random.Exponential;
import cern.jet.random.Normal;

import data.functions.ColumnValueFunction;
import data.type.DoubleValue;
import data.type.Tuple;
import data.type.TupleFactory;

import evaluation.gui.EvaluationGUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import math.random.MyRandom;

import org.jfree.data.xy.XYSeries;

import sampling.window.BernoulliWindowSample;
import sampling.window.BoundedPrioritySampleWOR;
import sampling.window.PrioritySampleWOR;

public class WindowSamplingEvaluationGui extends EvaluationGUI {

	private int sampleSize = 100, windowLength = 1000;
	/**
	 * q is the sample size divided by the expected arrivals per window, lambda * windowLength;
	 * with the defaults it is 100 / (1 * 1000) = 0.1, and it is passed to BernoulliWindowSample as
	 * its first argument.
	 */
	private double lambda = 1, q = sampleSize / (lambda * windowLength); 
	private JComboBox sampleSizeCombo, windowSizeCombo, lambdaCombo;

	/**
	 * Sets the grid spacing of each run, which is the run length divided by noPoints, e.g. 5 *
	 * 1000 / 1000 = 5 time units in constant().
	 */
	private int noPoints = 1000;

	MyRandom random = new MyRandom();

	/**
	 * nextDouble(lambda) draws an exponential gap with mean 1/lambda, so arrivals form a Poisson
	 * stream of rate lambda.
	 */
	Exponential e = new Exponential(1, random.getMersenneTwister());
	
	private static final long serialVersionUID = 2081966821062503287L;

	XYSeries seriesBernoulli, seriesPriority, seriesBspWor, seriesBspWorUnoptimized, seriesBspWorQuery, 
		seriesPriorityMemory, seriesBoundedMemory;
	
	BernoulliWindowSample sampleBernoulli;
	PrioritySampleWOR samplePriority;
	BoundedPrioritySampleWOR sampleBspWor, sampleBspWorUnoptimized, sampleBspWorQuery;
	
	boolean maintainBernoulli = false, maintainPriority = false, maintainBspWor = true,
		maintainBspWorUnoptimized = true, maintainBspWorQuery = false;
	
	/**
	 * Mean 10000, standard deviation 1000; estimate() uses it for each tuple's second column.
	 */
	Normal normal = new Normal(10000, 1000, random.getMersenneTwister());

	public WindowSamplingEvaluationGui() {
		// runTest handles test numbers 0 to 7, eight in all, matching the 8 passed here.
		super(8);

		// defaults
		sampleSizeCombo = new JComboBox(new Integer[] { 10, 100, 1000, 10000, 100000 });
		sampleSizeCombo.setSelectedItem(sampleSize);
		sampleSizeCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				sampleSize = (Integer) sampleSizeCombo.getSelectedItem();
				// Recomputed so q keeps its relation to the new sample size; samplers already
				// built keep their old settings.
				q = sampleSize / (lambda * windowLength);
			}
		});
		pButtonBar.add(new JLabel("  Sample:"));
		pButtonBar.add(sampleSizeCombo);
		pack();

		windowSizeCombo = new JComboBox(new Integer[] { 10, 100, 1000, 10000, 100000, 1000000 });
		windowSizeCombo.setSelectedItem(windowLength);
		windowSizeCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				windowLength = (Integer) windowSizeCombo.getSelectedItem();
				q = sampleSize / (lambda * windowLength);
			}
		});
		pButtonBar.add(new JLabel("  Window:"));
		pButtonBar.add(windowSizeCombo);
		pButtonBar.add(new JLabel("s"));
		pack();

		lambdaCombo = new JComboBox(new Integer[] { 1, 10, 100 });
		lambdaCombo.setSelectedItem(lambda);
		lambdaCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The selected Integer is widened to double.
				lambda = (Integer) lambdaCombo.getSelectedItem();
				System.out.println(lambda);
				q = sampleSize / (lambda * windowLength);
			}
		});
		pButtonBar.add(new JLabel("  lambda:"));
		pButtonBar.add(lambdaCombo);
		pButtonBar.add(new JLabel("/s"));
		pack();
	}

	@Override
	public void runTest(int testNo) {
		switch (testNo) {
		case 0:
			constant();
			break;
		case 1:
			lag();
			break;
		case 2:
			slowdown();
			break;
		case 3:
			speedup();
			break;
		case 4:
			windowSize();
			break;
		case 5:
			estimate(true);
			break;
		case 6:
			estimate(false);
			break;
		case 7:
			exampleForPaper();
			break;
		}
	}

	/**
	 * Creates series only for enabled samplers, with notification off so thousands of added points
	 * do not each trigger a redraw. All five samplers are built regardless of the flags, because
	 * update advances every one of them.
	 */
	private void create() {
		if (maintainBernoulli) {
			seriesBernoulli = newXYSeries("Bernoulli " + q);
			seriesBernoulli.setNotify(false);
		}
		if (maintainPriority) {
			seriesPriority = newXYSeries("Priority");
			seriesPriority.setNotify(false);
		}
		if (maintainBspWor) {
			seriesBspWor = newXYSeries("Bounded (opt)");
			seriesBspWor.setNotify(false);
		}
		if (maintainBspWorUnoptimized) {
			seriesBspWorUnoptimized = newXYSeries("Bounded");
			seriesBspWorUnoptimized.setNotify(false);
		}
		if (maintainBspWorQuery) {
			seriesBspWorQuery = newXYSeries("Bounded (query)");
			seriesBspWorQuery.setNotify(false);
		}
		if (maintainPriority) {
			seriesPriorityMemory = newXYSeries("Priority (Memory)");
			seriesPriorityMemory.setNotify(false);
		}
		if (maintainBspWor) {
			seriesBoundedMemory = newXYSeries("Bounded (Memory)");
			seriesBoundedMemory.setNotify(false);
		}
		sampleBernoulli = new BernoulliWindowSample(q, new ColumnValueFunction(0), windowLength, random);
		samplePriority = new PrioritySampleWOR(sampleSize, new ColumnValueFunction(0), windowLength, random);
		// The three bounded samplers get MyRandom instances built from one seed, so the optimized
		// and unoptimized variants differ in the arrival optimization rather than in the seed.
		int seed = random.nextInt();
		sampleBspWor = new BoundedPrioritySampleWOR(sampleSize, new ColumnValueFunction(0), windowLength,
				new MyRandom(seed));
		sampleBspWorUnoptimized = new BoundedPrioritySampleWOR(sampleSize, new ColumnValueFunction(0),
				windowLength, new MyRandom(seed));
		sampleBspWorQuery = new BoundedPrioritySampleWOR(sampleSize, new ColumnValueFunction(0), windowLength,
				new MyRandom(seed));
		sampleBspWorUnoptimized.disableArrivalOptimization();
	}

	private void add(double ts) {
		// One tuple holding the timestamp is built and the same instance is fed to every enabled
		// sampler.
		Tuple t = TupleFactory.getFixedSchemaTuple(ts);
		if (maintainBernoulli) sampleBernoulli.add(t);
		if (maintainPriority) samplePriority.add(t);
		if (maintainBspWor) sampleBspWor.add(t);
		if (maintainBspWorUnoptimized) sampleBspWorUnoptimized.add(t);
		if (maintainBspWorQuery) sampleBspWorQuery.add(t);
	}

	/**
	 * Advances all samplers to ts before reading sizes, so each plotted point reflects expiry up
	 * to that time.
	 */
	private void update(double ts) {
		sampleBernoulli.advanceTime(ts);
		samplePriority.advanceTime(ts);
		sampleBspWor.advanceTime(ts);
		sampleBspWorUnoptimized.advanceTime(ts);
		sampleBspWorQuery.advanceTime(ts);
		if (maintainBernoulli) seriesBernoulli.add(ts, sampleBernoulli.size());
		if (maintainPriority) seriesPriority.add(ts, samplePriority.size());
		if (maintainBspWor) seriesBspWor.add(ts, sampleBspWor.size());
		if (maintainBspWorUnoptimized) seriesBspWorUnoptimized.add(ts, sampleBspWorUnoptimized.size());
		if (maintainBspWorQuery) seriesBspWorQuery.add(ts, sampleBspWorQuery.size());
		if (maintainPriority) seriesPriorityMemory.add(ts, samplePriority.grossSize());
		// Memory for the bounded sampler counts both its nonexpired and expired entries.
		if (maintainBspWor) seriesBoundedMemory.add(ts, sampleBspWor.nonexpiredSize() + sampleBspWor.expiredSize());
	}
	
	private void update(double ts, double tsNext) {
        update(ts);
        // Also tells the query variant the time of the next query.
        sampleBspWorQuery.nextQuery(tsNext);
	}

	/**
	 * Turns notification back on with the same flags that create() used, so the chart redraws once
	 * with the full series.
	 */
	private void enableNotify() {
		if (maintainBernoulli) seriesBernoulli.setNotify(true);
		if (maintainPriority) seriesPriority.setNotify(true);
		if (maintainBspWor) seriesBspWor.setNotify(true);
		if (maintainBspWorUnoptimized) seriesBspWorUnoptimized.setNotify(true);
		if (maintainBspWorQuery) seriesBspWorQuery.setNotify(true);
		if (maintainPriority) seriesPriorityMemory.setNotify(true);
		if (maintainBspWor) seriesBoundedMemory.setNotify(true);
	}
	
	private void constant() {
		System.out.println("# constant(): constant arrival rate");

		create();

		// Before each arrival is added, every grid time strictly below it is recorded; e.g. with a
		// grid step of 5, an arrival at 12.3 first triggers updates at 0, 5 and 10, so no point
		// includes arrivals after its time.
		double ts = 0, updateInterval = 5 * (double) windowLength / (double) noPoints, nextUpdate = 0;
		// The last arrival may land beyond five windows and is still added.
		while (ts < 5 * windowLength) {
			ts += e.nextDouble(lambda);
			while (ts > nextUpdate) {
				update(nextUpdate);
				nextUpdate += updateInterval;
			}
			add(ts);
		}

		enableNotify();
	}

	private void lag() {
		System.out.println("# lag(): no items arrive for the length of half a window after the first 3 windows have been processed");

		create();

		// The grid covers 6.5 windows: three busy windows, half a window of silence, then three
		// more.
		double ts = 0, updateInterval = 6.5 * windowLength / noPoints, nextUpdate = 0;
		while (ts < 3 * windowLength) {
			ts += e.nextDouble(lambda);
			while (ts > nextUpdate) {
				update(nextUpdate);
				nextUpdate += updateInterval;
			}
			add(ts);
		}

		// Time jumps to 3.5 windows with no arrivals, but grid points up to that time are still
		// recorded so the plots show the samples shrinking during the gap.
		ts = 3.5 * windowLength;
		while (nextUpdate < ts) {
			update(nextUpdate);
			nextUpdate += updateInterval;
		}

		while (ts < 6.5 * windowLength) {
			ts += e.nextDouble(lambda);
			while (ts > nextUpdate) {
				update(nextUpdate);
				nextUpdate += updateInterval;
			}
			add(ts);
		}

		enableNotify();
	}

	private void slowdown() {
		System.out.println("# slowdown(): arrival rate goes down to a quarter after the first 3 windows have been processed");

		create();

		double ts = 0, updateInterval = 6.0 * windowLength / noPoints, nextUpdate = 0;
		while (ts < 3 * windowLength) {
			ts += e.nextDouble(lambda);
			while (ts > nextUpdate) {
				update(nextUpdate);
				nextUpdate += updateInterval;
			}
			add(ts);
		}
		while (ts < 6 * windowLength) {
			// Quartering the rate makes the mean gap four times as long, 4/lambda.
			ts += e.nextDouble(lambda / 4);
			while (ts > nextUpdate) {
				update(nextUpdate);
				nextUpdate += updateInterval;
			}
			add(ts);
		}

		enableNotify();
	}

	private void speedup() {
		System.out.println("# speedup(): arrival rate starts at a quarter and speeds up to "
				+ " the normal rate after the first 3 windows have been processed");

		create();

		double ts = 0, updateInterval = 6.0 * windowLength / noPoints, nextUpdate = 0;
		while (ts < 3 * windowLength) {
			ts += e.nextDouble(lambda / 4);
			while (ts > nextUpdate) {
				update(nextUpdate);
				nextUpdate += updateInterval;
			}
			add(ts);
		}
		while (ts < 6 * windowLength) {
			ts += e.nextDouble(lambda);
			while (ts > nextUpdate) {
				update(nextUpdate);
				nextUpdate += updateInterval;
			}
			add(ts);
		}

		enableNotify();
	}

	/**
	 * Plots the exact number of arrivals in the window (t - windowLength, t] at each grid time,
	 * with no sampler; timestamps at or below nextUpdate - windowLength are dropped from the front
	 * of the list.
	 */
	private void windowSize() {
		System.out.println("# windowSize()");

		XYSeries arrivals = newXYSeries("window size");
		arrivals.setNotify(false);

		List<Double> window = new LinkedList<Double>();
		double ts = 0, updateInterval = 6.0 * windowLength / noPoints, nextUpdate = 0;
		while (ts < 6 * windowLength) {
			ts += e.nextDouble(lambda);
			while (ts > nextUpdate) {
				while (window.size() > 0 && window.get(0) <= nextUpdate - windowLength)
					window.remove(0);
				arrivals.add(nextUpdate, window.size());
				nextUpdate += updateInterval;
			}
			window.add(ts);
		}

		arrivals.setNotify(true);
	}

	/**
	 * Compares the true window count or sum of column 1 with the sampler's two estimates. It
	 * replaces sampleBspWor without calling create() or advanceTime, and records at most one point
	 * per arrival, because it checks with if rather than while.
	 */
	public void estimate(boolean count) {
		XYSeries seriesTotal = newXYSeries("total");
		XYSeries seriesEstimate1 = newXYSeries("estimate 1");
		XYSeries seriesEstimate2 = newXYSeries("estimate 2");

		sampleBspWor = new BoundedPrioritySampleWOR(sampleSize, new ColumnValueFunction(0), windowLength,
				random);

		double ts = 0;
		List<Tuple> window = new LinkedList<Tuple>();
		// Computed in int arithmetic before widening, so windowLength 1000 gives 7 * 1000 / 1000 =
		// 7.
		double updateInterval = 7 * windowLength / noPoints, nextUpdate = 0;
		double total = 0;

		while (ts < 7 * windowLength) {
			// Timestamps step by 1 up to three windows, by 100 up to five windows, then by 1
			// again, so the window first fills, then thins out, then refills.
			if (ts < 3 * windowLength)
				ts += 1;
			else if (ts < 5 * windowLength)
				ts += 100;
			else
				ts += 1;

			Tuple t = TupleFactory.getFixedSchemaTuple(new DoubleValue(ts), new DoubleValue(
					normal.nextDouble()));
			// total is kept as a running sum: each new value is added and each evicted tuple's
			// value subtracted, so it always equals the sum over the list.
			total += t.getValue(1).getDouble();
			while (window.size() > 0 && window.get(0).getValue(0).getDouble() <= ts - windowLength) {
				Tuple tr = window.remove(0);
				total -= tr.getValue(1).getDouble();
			}
			window.add(t);
			sampleBspWor.add(t);

			if (ts > nextUpdate) {
				if (count) {
					seriesTotal.add(ts, window.size());
					seriesEstimate1.add(ts, sampleBspWor.count1());
					seriesEstimate2.add(ts, sampleBspWor.count2());
				} else {
					seriesTotal.add(ts, total);
					seriesEstimate1.add(ts, sampleBspWor.estimateSum1(new ColumnValueFunction(1)));
					seriesEstimate2.add(ts, sampleBspWor.estimateSum2(new ColumnValueFunction(1)));
				}
				nextUpdate += updateInterval;
			}
		}
	}
	
	/**
	 * Two passes over the same deterministic stream: the first finds maxN, the largest window
	 * count, and the second runs three samplers sized to one byte budget, space, and plots sizes
	 * or bytes.
	 */
	public void exampleForPaper() {
		System.out.println("exampleForPaper");
		
		// 0 plots sample sizes; any other value plots estimated bytes.
		int plot = 0;
		int bytesPerItem = 40, bytesPerTimestamp = 8, bytesPerPriority = 4;
		double sineMin = 3000, sineMax = 5000, normalVar = 0.5, normalMax = 30000;
		
		// Only pdf is called on this distribution, so no generator is passed.
		Normal normal = new Normal(48, normalVar, null);
		// Scales the bump so it adds normalMax at its peak: at ts = 48 the sine term is 0, giving
		// 4000 + 30000 = 34000 arrivals per unit.
		double normalScale = normalMax / normal.pdf(48);
		
		double windowLength = 1;
		double ts = 0;
		int maxN = 0, space = 32768;
		List<Double> window = new LinkedList<Double>();
	
		while (ts < 60) {
			// A sine of period 24 between sineMin and sineMax, e.g. 5000 at ts = 6 and 3000 at ts
			// = 18.
			double arrivalRate = sineMin + (sineMax - sineMin) / 2+ Math.sin(ts / 24 * 2 * Math.PI) * (sineMax - sineMin) / 2;
			
			arrivalRate += normal.pdf(ts) * normalScale;
			// Gaps are exactly 1/rate, with no randomness, so both passes produce the same
			// timestamps.
			ts += 1 / arrivalRate;
			window.add(ts);
			while (window.size() > 0 && window.get(0) <= ts - windowLength)
				window.remove(0);
			maxN = Math.max(window.size(), maxN);
		}
			
		XYSeries arrivals = newXYSeries("window size");
		
		seriesBspWor = newXYSeries("BSPWOR");
		seriesBernoulli = newXYSeries("Bernoulli");
		XYSeries seriesPsWor = newXYSeries("PSWOR");

		// Plotting starts at time 24 and x values are shifted by 24, so the first point sits at 0.
		double updateInterval = 48.0 / noPoints, nextUpdate = 24;
		
		// The Bernoulli rate is the fraction of the largest window that fits in space at 40 bytes
		// per item, e.g. 32768 / (40 * 34000) ≈ 0.024 if maxN were 34000.
		sampleBernoulli = new BernoulliWindowSample((double) space / (bytesPerItem * maxN), new ColumnValueFunction(0), windowLength, random);
		// Each entry is counted at 40 + 2 * 4 + 8 = 56 bytes, so the bound is 32768 / 56 = 585 by
		// integer division.
		sampleBspWor = new BoundedPrioritySampleWOR(space / (bytesPerItem + 2 * bytesPerPriority + bytesPerTimestamp), new ColumnValueFunction(0), windowLength, random);
		// The expected-space k is rounded up to an integer sample size.
		PrioritySampleWOR samplePsWor = new PrioritySampleWOR((int) Math.ceil(PrioritySampleWOR.getExpectedSpaceK(
				space, bytesPerItem, bytesPerPriority, maxN)), new ColumnValueFunction(0), windowLength,
				random);
				
		ts = 0;
		// The second pass restarts at time 0 and rebuilds the window count from scratch.
		window.clear();
		
		while (ts < 60) {
			double arrivalRate = sineMin + (sineMax - sineMin) / 2+ Math.sin(ts / 24 * 2 * Math.PI) * (sineMax - sineMin) / 2;
			
			arrivalRate += normal.pdf(ts) * normalScale;
			ts += 1 / arrivalRate;
			while (ts > nextUpdate) {
				while (window.size() > 0 && window.get(0) <= nextUpdate - windowLength)
					window.remove(0);

				sampleBernoulli.advanceTime(nextUpdate);
				sampleBspWor.advanceTime(nextUpdate);
				samplePsWor.advanceTime(nextUpdate);

				if (plot == 0) {
					arrivals.add(nextUpdate - 24, window.size());
				}

				if (plot == 0) {
					seriesBernoulli.add(nextUpdate - 24, sampleBernoulli.size());
					seriesBspWor.add(nextUpdate - 24, sampleBspWor.size());
					seriesPsWor.add(nextUpdate - 24, samplePsWor.size());
				} else {
					seriesBernoulli.add(nextUpdate - 24, sampleBernoulli.size() * bytesPerItem);
					// Nonexpired entries are charged item plus priority bytes; expired ones only
					// timestamp plus priority bytes.
					seriesBspWor.add(nextUpdate - 24, sampleBspWor.nonexpiredSize() * (bytesPerItem + bytesPerPriority)
					+ sampleBspWor.expiredSize() * (bytesPerTimestamp + bytesPerPriority));
					seriesPsWor.add(nextUpdate - 24, samplePsWor.grossSize() * (bytesPerItem + bytesPerPriority));
				}
				nextUpdate += updateInterval;
			}
			
			// The DoubleValue is used directly as the tuple, so column 0 is the timestamp.
			Tuple t = new DoubleValue(ts);
	
			sampleBernoulli.add(t);
			sampleBspWor.add(t);
			samplePsWor.add(t);
			
			window.add(ts);			
		}		
	}	
		
	/**
	 * Constructing the GUI is all that main does.
	 */
	public static void main(String[] args) {
		new WindowSamplingEvaluationGui();
	}

}
