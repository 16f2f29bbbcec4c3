package sampling.stratified.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.junit.After;
import org.junit.Test;

import evaluation.MainOutput;
import evaluation.gui.Components;

/**
 * StratifiedSamplingEvaluation's test 0 on the dataset BASEBALL/TEAMS/AB, read from the DB2
 * database baseball through the stand-in driver, and test 1 on the generated default dataset
 * CLUSTERS/2C. Needs a display (run under xvfb-run where there is none).
 */
public class StratifiedSamplingEvaluationTest {

	private StratifiedSamplingEvaluation gui;

	@After
	public void close() {
		if (gui != null)
			gui.dispose();
	}

	@Test
	public void twoStrataAllocationsOnTeamAtBats() throws Throwable {
		gui = new StratifiedSamplingEvaluation();
		JComboBox<?> datasets = Components.of(gui.getContentPane(), JComboBox.class).get(0);
		SwingUtilities.invokeAndWait(() -> datasets.setSelectedItem("BASEBALL/TEAMS/AB"));
		String text = MainOutput.printedBy(() -> gui.runTest(0));
		assertTrue(text.contains(
				"# query         = SELECT AB FROM TEAMS WHERE AB IS NOT NULL ORDER BY AB ASC\n"));

		XYSeriesCollection data = Components.drawn(gui.getContentPane());
		assertEquals(3, data.getSeriesCount());
		XYSeries uniform = data.getSeries("uniform");
		XYSeries proportional = data.getSeries("proportional");
		XYSeries neyman = data.getSeries("neyman");
		// 2,568 team seasons: a point every 12 splits, and the last split
		int n = uniform.getItemCount();
		assertEquals(2568 / 12 + 1, n);
		assertEquals(2567, uniform.getX(n - 1).intValue());
		// (the last split leaves the second stratum empty: the variance of one stratum, not compared)
		for (int i = 0; i < n - 1; i++) {
			assertEquals(12 * i, neyman.getX(i).intValue());
			double v = neyman.getY(i).doubleValue();
			assertTrue(i + ": " + v, v > 0);
			// Neyman's allocation gives the least variance of the three
			assertTrue(i + ": " + v, v <= proportional.getY(i).doubleValue() * 1.01);
			assertTrue(i + ": " + v, v <= uniform.getY(i).doubleValue() * 1.01);
		}
		// a split in the middle beats (almost) no split: the first stratum holding nearly all
		assertTrue(neyman.getY(n / 2).doubleValue() < proportional.getY(n - 2).doubleValue() / 2);
	}

	@Test
	public void densityOfTwoGeneratedClustersHasTwoPeaks() {
		gui = new StratifiedSamplingEvaluation();
		gui.runTest(1);

		XYSeries kde = Components.drawn(gui.getContentPane()).getSeries("kde");
		int peaks = 0;
		double highest = 0, lowestAfterPeak = Double.POSITIVE_INFINITY;
		for (int i = 1; i < kde.getItemCount() - 1; i++) {
			double y = kde.getY(i).doubleValue();
			highest = Math.max(highest, y);
			if (y > kde.getY(i - 1).doubleValue() && y >= kde.getY(i + 1).doubleValue()) {
				peaks++;
				// the clusters' centres are 10 and 20
				assertEquals(10 * peaks, kde.getX(i).doubleValue(), 1);
			}
			if (peaks == 1)
				lowestAfterPeak = Math.min(lowestAfterPeak, y);
		}
		assertEquals(2, peaks);
		// the density between the clusters drops to almost nothing
		assertTrue(lowestAfterPeak < highest / 100);
	}
}
