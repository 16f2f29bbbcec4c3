package evaluation.gui;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Finds the parts of a window, for the tests of the evaluation windows.
 */
public class Components {

	/** The components of the given type in c and in the containers it holds, in layout order. */
	public static <T> List<T> of(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			else if (child instanceof Container)
				found.addAll(of((Container) child, type));
		}
		return found;
	}

	/** The data drawn in a window's chart. */
	public static XYSeriesCollection drawn(Container c) {
		return (XYSeriesCollection) of(c, ChartPanel.class).get(0).getChart().getXYPlot().getDataset();
	}
}
