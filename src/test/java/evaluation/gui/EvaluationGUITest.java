package evaluation.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Frame;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYSeries;
import org.junit.After;
import org.junit.Test;

/**
 * EvaluationGUI's own demo window, driven through its buttons: each runs its test on a worker
 * thread and draws the series. Needs a display (run under xvfb-run where there is none).
 */
public class EvaluationGUITest {

	private EvaluationGUI gui;

	/** The first button of the window labelled text. */
	static AbstractButton button(Container c, String text) {
		for (AbstractButton b : Components.of(c, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		return null;
	}

	/** Clicks a button on the event thread, as a user does. */
	static void click(AbstractButton b) throws Exception {
		SwingUtilities.invokeAndWait(b::doClick);
	}

	/** Waits until the series holds count points. */
	private static void await(XYSeries series, int count) throws InterruptedException {
		for (int i = 0; i < 1000 && series.getItemCount() < count; i++)
			Thread.sleep(10);
	}

	@After
	public void close() {
		if (gui != null)
			gui.dispose();
	}

	@Test
	public void buttonsDrawTheirSeriesAndAClickDuringATestIsIgnored() throws Exception {
		EvaluationGUI.main(new String[0]);
		Frame[] frames = Frame.getFrames();
		gui = (EvaluationGUI) frames[frames.length - 1];

		click(button(gui.getContentPane(), "0"));
		for (int i = 0; i < 500 && gui.xySeriesCollection.getSeriesCount() < 2; i++)
			Thread.sleep(10);
		XYSeries sine = gui.xySeriesCollection.getSeries("Sine");
		await(gui.xySeriesCollection.getSeries("Cosine"), 315);
		// x from 0 to just under 10 pi in steps of 0.1
		assertEquals(315, sine.getItemCount());
		assertEquals(Math.sin(3.0), sine.getY(30).doubleValue(), 1e-9);
		assertEquals("Test 0: Sine and Cosine (with auto-adjustment)", gui.chart.getTitle().getText());
		Thread.sleep(200); // test 0 has ended

		// test 1 draws for about 2 s; a click on 0 meanwhile must not start test 0
		click(button(gui.getContentPane(), "1"));
		Thread.sleep(100);
		click(button(gui.getContentPane(), "0"));
		XYSeries log = gui.xySeriesCollection.getSeries(0);
		assertEquals("Logarithm", log.getKey());
		await(log, 200);
		Thread.sleep(200);
		assertEquals(1, gui.xySeriesCollection.getSeriesCount());
		assertEquals(200, log.getItemCount());
		assertEquals(Math.log(0.1), log.getY(0).doubleValue(), 1e-9);
		XYPlot plot = (XYPlot) gui.chart.getPlot();
		assertFalse(plot.getDomainAxis().isAutoRange());
		assertEquals(100, plot.getDomainAxis().getUpperBound(), 0);
		assertEquals("log(x)", plot.getRangeAxis().getLabel());

		// and once test 1 has ended, 0 starts again (with a reset chart)
		click(button(gui.getContentPane(), "0"));
		for (int i = 0; i < 500 && gui.xySeriesCollection.getSeriesCount() != 2; i++)
			Thread.sleep(10);
		assertEquals("Sine", gui.xySeriesCollection.getSeries(0).getKey());
		assertTrue(plot.getDomainAxis().isAutoRange());
	}
}
