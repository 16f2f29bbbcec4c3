package evaluation.gui;

import data.type.BooleanValue;
import data.type.DoubleValue;
import data.type.IntegerValue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * A GUI for running and visualizing evaluation tests.
 */
public abstract class EvaluationGUI extends JFrame implements ActionListener, Runnable {
    
    /**
     * The JFreeChart for displaying the graph.
     */
    protected JFreeChart chart;

    /**
     * The dataset for the graph.
     */
    protected XYSeriesCollection xySeriesCollection;

    
    /**
     * The panel containing the buttons.
     */
    protected JPanel pButtonBar;

    /**
     * The number of test buttons.
     */
    private int noButtons;

    /**
     * The index of the test currently running.
     * This is -1 if no test is running.
     */
    private Integer testRunning = -1;

    /**
     * Guards testRunning.
     */
    private final Object testLock = new Object();

    /**
     * If this flag is true, every change to the series data will be
     * committed to the chart immediately. This flag can be disabled
     * to speed up adding many elements to a series.
     */
    private boolean notify;

    /**
     * Create a new EvaluationGUI. This will open a new window containing
     * a display with a JFreeChart and buttons for each test.
     * After creating the object, you can attach a chart and commit data to the
     * graph (which is automatically added if new XYSeries are created). 
     * @param noButtons The number of specified test (each creates a button, which
     * is labelled with the test number.
     * @see newXYSeries
     */
    public EvaluationGUI(int noButtons) {
        this.noButtons = noButtons;
        setup();
    }

    /**
     * Uses super.setTitle for the window title because this class overrides setTitle to title the
     * chart instead. A failed look-and-feel switch is ignored and the default stays.
     */
    private void setup() {
        // Get ready
        super.setTitle("Evaluation");
        setDefaultLookAndFeelDecorated(true);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        try {
            UIManager.setLookAndFeel(
                UIManager.getCrossPlatformLookAndFeelClassName());
        } catch (Exception e) {
        }

        // Add the chart
        xySeriesCollection = new XYSeriesCollection();
        chart = ChartFactory.createXYLineChart(
            null, null, null, xySeriesCollection, PlotOrientation.VERTICAL,
            true, true, false
        );
        ChartPanel chartPanel = new ChartPanel(chart, false);
        // Needs chart to exist already, since resetChart goes through the overridden setTitle and
        // the axis setters.
        resetChart();

        // Add the buttons
        JPanel pButtons = new JPanel();
        pButtons.setLayout(new BorderLayout());
        pButtons.setBackground(Color.LIGHT_GRAY);

        pButtonBar = new JPanel(); // TODO: Rename to display changed options
        pButtonBar.setLayout(new BoxLayout(pButtonBar, BoxLayout.X_AXIS));
        // Buttons are labelled 0 to noButtons-1; actionPerformed parses that label back into the
        // test number.
        for (int i = 0; i < noButtons; ++i) {
            JButton button = new JButton(Integer.toString(i));
            button.addActionListener(this);
            pButtonBar.add(button);
        }
        pButtons.add(pButtonBar, BorderLayout.WEST);

        // Add the "Quit" button
        JButton button = new JButton("Quit");
        button.addActionListener(this);
        pButtons.add(button, BorderLayout.EAST);

        // Add everything to the display
        getContentPane().add(chartPanel);
        getContentPane().add(pButtons, BorderLayout.SOUTH);
        setSize(640, 480);

        // Finish
        pack();
        setVisible(true);
    }
    
    /**
     * Removes all series, clears title and labels, returns both axes to auto-range and re-enables
     * per-point notification. Called before every test starts.
     */
    public void resetChart() {
        // Clear chart
        xySeriesCollection.removeAllSeries();

        // Reset options
        setTitle(null);
        setXLabel(null);
        setYLabel(null);
        setAutoXRange();
        setAutoYRange();

        // Trigger next commit
        notify = true;
    }
    
    public void setXLabel(String label) {
        ((XYPlot) chart.getPlot()).getDomainAxis().setLabel(label);
    }

    public void setAutoXRange() {
        ((XYPlot) chart.getPlot()).getDomainAxis().setAutoRange(true);
    }

    /**
     * A fixed range turns auto-ranging off for this axis until setAutoXRange or resetChart.
     */
    public void setXRange(double min, double max) {
        ((XYPlot) chart.getPlot()).getDomainAxis().setRange(min, max);
    }

    public void setYLabel(String label) {
        ((XYPlot) chart.getPlot()).getRangeAxis().setLabel(label);
    }

    public void setAutoYRange() {
        ((XYPlot) chart.getPlot()).getRangeAxis().setAutoRange(true);
    }

    public void setYRange(double min, double max) {
        ((XYPlot) chart.getPlot()).getRangeAxis().setRange(min, max);
    }

    /**
     * Argument order is xmin, ymin, xmax, ymax, not the min, max pairs of setXRange and setYRange.
     */
    public void setRange(double xmin, double ymin, double xmax, double ymax) {
        setXRange(xmin, xmax);
        setYRange(ymin, ymax);
    }

    @Override
    public void setTitle(String title) {
        chart.setTitle(title);
    }

    public XYSeries newXYSeries(String name) {
        // No auto-sorting and duplicate x values allowed, so points stay in insertion order.
        XYSeries series = new XYSeries(name, false, true);
        xySeriesCollection.addSeries(series);
        return series;
    }

    /**
     * A null maxSize gives an unbounded series; otherwise at most maxSize points are kept by
     * reservoir sampling.
     */
    public XYSeries newXYSeries(String name, Integer maxSize) {
        XYSeries series;
        if (maxSize == null) {
            series = new XYSeries(name, false, true);
        } else {
            series = new SampledXYSeries(name, maxSize);
        }
        xySeriesCollection.addSeries(series);
        return series;
    }

    /**
     * With notify false no change event is sent per point; fireSeriesChanged must then be called
     * on the series once adding is done.
     */
    public void add(XYSeries series, double x, double y) {
        series.add(x, y, notify);
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public void addIntegerTextField(String label, final IntegerValue value) {
        final JFormattedTextField textfield =
            new JFormattedTextField(NumberFormat.getIntegerInstance());
        textfield.setColumns(5);
        textfield.setValue(value.getInt());
        textfield.addPropertyChangeListener(
            new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // Fires for every property change of the field, not only edits; the last
                    // committed value is written back as an int.
                    value.setInt(((Number) textfield.getValue()).intValue());
                }
            }
        );

        // Add to ButtonBar
        if (label != null) {
            pButtonBar.add(new JLabel(label));
        }
        pButtonBar.add(textfield);
        // Repacks so the window grows to fit the new control.
        pack();
    }

    public void addNumberTextField(String label, final DoubleValue value) {
        final JFormattedTextField textfield =
            new JFormattedTextField(NumberFormat.getInstance());
        textfield.setColumns(5);
        textfield.setValue(value.getDouble());
        textfield.addPropertyChangeListener(
            new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    value.setDouble(((Number) textfield.getValue()).doubleValue());
                }
            }
        );

        // Add to ButtonBar
        if (label != null) {
            pButtonBar.add(new JLabel(label));
        }
        pButtonBar.add(textfield);
        pack();
    }

    public void addCheckBox(String label, final BooleanValue value) {
        final JCheckBox checkBox = new JCheckBox();
        checkBox.setSelected(value.getBoolean());
        checkBox.addActionListener(
            new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    value.setBoolean(checkBox.isSelected());
                }
            }
        );

        // Add to ButtonBar
        if (label != null) {
            pButtonBar.add(new JLabel(label));
        }
        pButtonBar.add(checkBox);
        pack();
    }

    public void addComboBox(String label, String[] items,
            final IntegerValue value) {

        final JComboBox comboBox = new JComboBox<>(items);
        // value must be a valid index into items, or -1, otherwise setSelectedIndex throws.
        comboBox.setSelectedIndex(value.getInt());
        comboBox.addActionListener(
            new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Stores the selected position, not the item text.
                    value.setInt(comboBox.getSelectedIndex());
                }
            }
        );

        // Add to ButtonBar
        if (label != null) {
            pButtonBar.add(new JLabel(label));
        }
        pButtonBar.add(comboBox);
        pack();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();

        if (source instanceof JButton) {
            JButton button = (JButton) source;

            // Check if "quit" button was pressed
            if (button.getText().equals("Quit")) {
                // Checked first, because parsing "Quit" as a test number would throw.
                System.exit(0);
            }

            // Try to interpret the text as the test number
            Integer testNo = Integer.parseInt(button.getText());
            if (testNo != null) {
                synchronized (testLock) {
                    // A test starts only when none is running; clicks during a test are ignored.
                    if (testRunning == -1) {

                        // Clear chart
                        resetChart();

                        // Set test running
                        testRunning = testNo;
                        // The test runs off the event thread so the window keeps repainting while
                        // data is added.
                        Thread t = new Thread(this);
                        t.start();
                    }
                }
            } else {
                System.err.println("Unhandled Event!");
            }

        }
    }

    @Override
    public void run() {
        // testRunning goes back to -1 only after runTest returns, so the next click can start
        // another test.
        runTest(testRunning);
        synchronized (testLock) {
            testRunning = -1;
        }
    }

    /**
     * Called on a worker thread with the clicked button's number, after the chart has been reset.
     */
    public abstract void runTest(int testNo);

    public static void main(String args[]) {
        new EvaluationGUI(2) {
            
            private static final long serialVersionUID = -2605418133385046999L;

            @Override
            public void runTest(int testNo) {
                switch (testNo) {
                    case 0: {
                        // Set description
                        setTitle("Test 0: Sine and Cosine (with auto-adjustment)");
                        
                        // Sine series
                        XYSeries sineSeries = newXYSeries("Sine");
                        // Cosine series
                        XYSeries cosineSeries = newXYSeries("Cosine");

                        // Fill the series with data from sine and cosine
                        for (double i = 0.0; i < (10 * Math.PI); i += 0.1) {
                            // About 315 points per series, for x from 0 to just under 10π in steps
                            // of 0.1.
                            sineSeries.add(i, Math.sin(i));
                            cosineSeries.add(i, Math.cos(i));
                        }

                        break;
                    }
                    case 1: {
                        // Custom labels and title
                        setTitle("Test 1: Logarithm (with predefined adjusment)");
                        setXLabel("x");
                        setYLabel("log(x)");

                        // Set axis ranges
                        setXRange(0, 100);
                        // Fixed ranges turn off auto-ranging, so the axes don't rescale as points
                        // arrive.
                        setYRange(-3, 5);
                        
                        // Logarithm series
                        XYSeries logSeries = newXYSeries("Logarithm");

                        // Fill the series with data from logarithm
                        for (double i = 0.1; i <= 100; i += 0.5) {
                            // Pauses 10 ms per point so the curve is drawn gradually: 200 points,
                            // x from 0.1 to 99.6, about 2 seconds. Starting above 0 avoids log(0).
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                            }

                            logSeries.add(i, Math.log(i));
                        }

                        break;
                    }
                }
            }
        };
    }
}
