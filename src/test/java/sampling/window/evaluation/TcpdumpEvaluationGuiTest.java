package sampling.window.evaluation;

import static org.junit.Assert.assertEquals;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import evaluation.gui.Components;

import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.junit.After;
import org.junit.Test;

/**
 * TcpdumpEvaluationGui's test on a small trace in its record layout, written by the test in the
 * folder data/ where the window reads its files. Needs a display (run under xvfb-run where there
 * is none).
 */
public class TcpdumpEvaluationGuiTest {

	private static final String NAME = "TcpdumpEvaluationGuiTest.bin";

	private TcpdumpEvaluationGui gui;

	@After
	public void close() {
		if (gui != null)
			gui.dispose();
		new File("data", NAME).delete();
	}

	@Test
	public void countOfTheOneHourWindowOverThreeHoursOfOnePacketASecond() throws Exception {
		new File("data").mkdirs();
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
				new FileOutputStream(new File("data", NAME))));
		long start = 1188950400000L;
		for (int i = 0; i < 3 * 3600; i++) {
			out.writeLong(start + 1000L * i);
			out.writeInt(0x0A000000 + i % 100);
			out.writeShort(1024 + i % 7);
			out.writeInt(0xC0000201);
			out.writeShort(80);
			out.writeShort(100 + i % 50);
		}
		out.close();

		gui = new TcpdumpEvaluationGui();
		gui.files[0] = NAME;
		List<JComboBox> combos = Components.of(gui.getContentPane(), JComboBox.class);
		// "File:", then "Statistic:": pick count
		SwingUtilities.invokeAndWait(() -> combos.get(1).setSelectedIndex(0));
		gui.runTest(0);

		XYSeriesCollection data = Components.drawn(gui.getContentPane());
		XYSeries exact = data.getSeries("exact");
		// 1000 plot steps over the 3 hours, and the point at hour 0
		assertEquals(1001, exact.getItemCount(), 1);
		assertEquals(1, exact.getY(0).intValue());
		for (String name : new String[] { "Stratified (merge dp)", "Stratified (merge dp, est)" }) {
			XYSeries estimate = data.getSeries(name);
			assertEquals(exact.getItemCount(), estimate.getItemCount());
			for (int i = 0; i < exact.getItemCount(); i++) {
				double hour = exact.getX(i).doubleValue();
				// from hour 1 to the last packet, at 10799 s, the window holds 3600 packets
				if (hour >= 1 && hour <= 10799 / 3600.0) {
					assertEquals("exact at " + hour, 3600, exact.getY(i).doubleValue(), 1);
					assertEquals(name + " at " + hour, 3600, estimate.getY(i).doubleValue(), 180);
				}
			}
		}
	}
}
