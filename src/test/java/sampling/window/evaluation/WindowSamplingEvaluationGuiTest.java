package sampling.window.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static evaluation.gui.Components.drawn;

import javax.swing.JFrame;

import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.junit.After;
import org.junit.Test;

/**
 * WindowSamplingEvaluationGui's test 7 (the example for the paper), run as its button runs it.
 * Needs a display (run under xvfb-run where there is none).
 */
public class WindowSamplingEvaluationGuiTest {

	private JFrame gui;

	@After
	public void close() {
		if (gui != null)
			gui.dispose();
	}

	@Test
	public void exampleForPaperKeepsEachSampleInItsSpace() {
		WindowSamplingEvaluationGui window = new WindowSamplingEvaluationGui();
		gui = window;
		window.runTest(7);

		XYSeriesCollection data = drawn(gui.getContentPane());
		assertEquals(4, data.getSeriesCount());
		XYSeries arrivals = data.getSeries("window size");
		XYSeries bspwor = data.getSeries("BSPWOR");
		XYSeries bernoulli = data.getSeries("Bernoulli");
		XYSeries pswor = data.getSeries("PSWOR");
		// a point every 48/1000 h from hour 24 to 60, drawn 24 h earlier
		assertEquals(750, arrivals.getItemCount(), 1);

		int peak = 0;
		for (int i = 0; i < arrivals.getItemCount(); i++) {
			if (arrivals.getY(i).doubleValue() > arrivals.getY(peak).doubleValue())
				peak = i;
			// 32768 bytes hold 630 items of 52 bytes
			assertTrue(bspwor.getY(i).intValue() <= 630);
		}
		// the spike of 30,000 arrivals an hour on the sine's 4,000 at hour 48
		assertEquals(24, arrivals.getX(peak).doubleValue(), 0.5);
		assertEquals(30000, arrivals.getY(peak).doubleValue(), 3000);
		// Bernoulli fills its 32768 bytes of 40-byte items at the peak: about 819 items
		assertEquals(819, bernoulli.getY(peak).doubleValue(), 120);
		// PSWOR keeps k items, k from Brent's root of k (ln N - ln k + 1) * 44 = 32768 (about 114)
		int k = pswor.getY(peak).intValue();
		assertEquals(114, k, 3);
		for (int i = 0; i < pswor.getItemCount(); i++)
			assertEquals(k, pswor.getY(i).intValue());
		// BSPWOR keeps part of its 630 for expired items: about 440 live ones at the peak
		assertTrue(bspwor.getY(peak).intValue() > 300);
	}

	@Test
	public void windowSizeIsPlottedAtItsGridTimes() {
		WindowSamplingEvaluationGui window = new WindowSamplingEvaluationGui();
		gui = window;
		window.runTest(4);

		XYSeries arrivals = drawn(gui.getContentPane()).getSeries("window size");
		// a point every 6 s (6 windows of 1000 s in 1000 points), starting at 0
		for (int i = 0; i < arrivals.getItemCount(); i++)
			assertEquals(6.0 * i, arrivals.getX(i).doubleValue(), 0);
	}
}
