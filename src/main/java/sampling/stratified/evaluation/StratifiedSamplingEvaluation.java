/*
 * Runs four stratified-sampling experiments on the dataset picked in a combo box and plots the
 * results through the inherited chart helpers. runTest dispatches to one test, and each test calls
 * loadData with the selected entry. loadData either queries DB2 or Oracle for one ascending,
 * non-null column or builds clustered normal values. The tests then either split the values into
 * strata, allocate a sample and plot the variance of the average estimate, or plot a kernel
 * density or the sorted values themselves.
 */
package sampling.stratified.evaluation;

import cern.jet.random.Normal;
import data.functions.ColumnValueFunction;
import data.functions.NumericFunction;
import data.iterator.TupleIterator;
import data.iterator.input.DB2Iterator;
import data.iterator.input.OracleJdbcIterator;
import data.type.DoubleValue;
import data.type.Tuple;
import data.type.TupleComparator;

import distributions.kernel.GaussianKernelFunction;
import distributions.kernel.RasterKernelDensityEstimator;

import evaluation.gui.EvaluationGUI;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComboBox;

import math.random.MyRandom;

import org.jfree.data.xy.XYSeries;

import sampling.stratified.Allocations;
import sampling.stratified.SimpleStratum;
import sampling.stratified.Strata;
import sampling.stratified.Stratum;
import sampling.stratified.stratifiers.AbstractUnivariateStratifier;
import sampling.stratified.stratifiers.CumSqrtFUnivariateStratifier;
import sampling.stratified.stratifiers.EqualSizeUnivariateStratifier;
import sampling.stratified.stratifiers.OptimalUnivariateStratifier;
import sampling.stratified.stratifiers.UnivariateStratifier;

public class StratifiedSamplingEvaluation extends EvaluationGUI {
	
	String server = "203.0.113.10";
	int port = 1521;
	String user = "app_user"; 
	String password = "<password>";

	List<Tuple> result = null;

	String queryCount = null;

	// available datsets
	private final String[] dbItems = { 
		"BASEBALL", "DWH", "CLUSTERS"
	};
	/**
	 * Parallel to dbItems: one index selects system, server, port, database name, user and
	 * password. CLUSTERS sits at index 2 and has no server entry, so it must never reach the
	 * connection code.
	 */
	private final String[] dbSystems = { 
		"DB2", "ORACLE", "GENERATED"
	};
	private final String [] dbServers = {
		"dbhost1.example",
		"dbhost2.example"
	};
	private final int [] dbPorts = { 
		50002,
		1521,
	};
	private final String[] dbNames = { 
		"baseball",
		"DWH"
	};
	private final String[] dbUsers = { 
		"bench_user",
		"app_user"	
	};
	private final String[] dbPasswords = { 	
		"<password>",
		"<password>"
	};	
	
	private JComboBox datasetCombo;
	/**
	 * Each entry reads ITEM/TABLE/ATTRIBUTE, where ITEM must match a dbItems entry; for CLUSTERS
	 * the second part is a cluster count followed by one letter.
	 */
	private String[] datasets = 
	{ 	
		"CLUSTERS/2C",
		"BASEBALL/BATTING/G",
		"BASEBALL/BATTING/AB",
		"BASEBALL/BATTING/R",
		"BASEBALL/BATTING/H",
		"BASEBALL/BATTING/B2",
		"BASEBALL/BATTING/B3",
		"BASEBALL/BATTING/RBI",
		"BASEBALL/BATTING/SB",
		"BASEBALL/BATTING/CS",
		"BASEBALL/BATTING/BB",
		"BASEBALL/BATTING/SO",
		"BASEBALL/BATTING/IBB",
		"BASEBALL/BATTING/HBP",
		"BASEBALL/BATTING/SH",
		"BASEBALL/BATTING/SF",
		"BASEBALL/BATTING/GIDP",
		"BASEBALL/MASTER/WEIGHT",
		"BASEBALL/TEAMS/AB",
		"DWH/DWH_DATA.FACT_PD_OUT_ITM_293/PD_PRICE_UNITS_EUR"
	};
		
	public StratifiedSamplingEvaluation() {
		// Must match the cases runTest handles, 0 to 3.
		super(4); // number of tests
		
		datasetCombo = new JComboBox(datasets);
		datasetCombo.setSelectedIndex(0);
		
		pButtonBar.add(datasetCombo, 0);
		pack();
	}

	@Override
	public void runTest(int testNo) {
		resetChart();
		
		switch (testNo) {
		case 0:
			evaluateStrata2(); 
			break;
		case 1:
			evaluateDensity();
			break;
		case 2:
			plotData(); 
			break;
		case 3: 
			compareUnivariateStratifiers();
			break;
		} 
	}
	
	// ------------------------------------------------------------------------
	// Utility Methods
	// ------------------------------------------------------------------------
		
	public List<Tuple> loadData(String dataset) { 
		StringTokenizer st = new StringTokenizer(dataset, "/");
		String item = st.nextToken();
		int index = -1;
		for(int i = 0; i < dbItems.length; i++) {
			if (dbItems[i].equalsIgnoreCase(item)) {
				index = i; break;
			}
		}
		// An item not found in dbItems, compared case-insensitively, is rejected here.
		if (index == -1) { throw new IllegalArgumentException(); }
		// Has to come before the server lookups below, since the generated dataset has no server,
		// port or name entries.
		if (dbSystems[index].equals("GENERATED")) { return generateData(dataset); }
		String table = st.nextToken();
		String attribute = st.nextToken();
		// Example: BASEBALL/BATTING/G selects index 0 (DB2) and gives SELECT G FROM BATTING WHERE
		// G IS NOT NULL ORDER BY G ASC.
		String query = "SELECT " + attribute + " FROM " + table + " WHERE " 
			+ attribute + " IS NOT NULL ORDER BY " + attribute + " ASC";
		System.out.println("# database      = " + dbNames[index] + "@" + dbServers[index] + ":" + dbPorts[index]);
		System.out.println("# query         = " + query);
		// initialize data list
		ArrayList<Tuple> data = new ArrayList<Tuple>();
		TupleIterator db = null;
		try { 
			if (dbSystems[index].equals("DB2")) {
				db = new DB2Iterator(
						dbServers[index], 
						dbPorts[index], 
						dbNames[index], 
						dbUsers[index],
						dbPasswords[index], 
						query);
			} else if (dbSystems[index].equals("ORACLE")) {
				db = new OracleJdbcIterator(
						dbServers[index],
						dbPorts[index],
						dbNames[index],
						dbUsers[index],
						dbPasswords[index],
						query);
			}
		} catch (ClassNotFoundException e) {
			// A missing driver or a failed connection or query ends the whole process.
			e.printStackTrace(); System.exit(1); 
		} catch (SQLException e) { 
			System.out.println(e.getMessage());
			e.printStackTrace(); System.exit(1); 
		}; 
		// The ascending ORDER BY leaves the list sorted, which the boundary positions in
		// evaluateStrata2 rely on.
		while(db.hasNext()) {
			Tuple t = db.next();
			data.add(t);
		}
		data.trimToSize();
				
		return data;
	}
	
	/**
	 * "CLUSTERS/kC" yields 100,000 values in k normal clusters (standard deviation 1, centres 10,
	 * 20, ...: positive, as cumSqrtF needs), ascending as loadData's results are.
	 */
	public List<Tuple> generateData(String description) { 
		// For CLUSTERS/2C the suffix is 2C; dropping its last character gives k = 2.
		String clusters = description.substring(description.indexOf('/') + 1);
		int k = Integer.parseInt(clusters.substring(0, clusters.length() - 1));
		Normal normal = new Normal(0, 1, new MyRandom().getMersenneTwister());
		ArrayList<Tuple> data = new ArrayList<Tuple>();
		for (int i = 0; i < 100000; i++) {
			// i % k + 1 cycles the centre through 1..k; with k = 2 the values alternate around 10
			// and 20.
			data.add(new DoubleValue(10.0 * (i % k + 1) + normal.nextDouble()));
		}
		// Sorting gives the same ascending order that loadData returns.
		Collections.sort(data, new TupleComparator(new ColumnValueFunction(0)));
		return data;
	}

	/**
	 * Two strata, one boundary: every tuple starts in s2 and moves into s1 in ascending order, so
	 * after step i s1 holds the i+1 smallest values and s2 the rest.
	 */
	public void evaluateStrata2() { 
		int sampleSize = 1000;
		int noPlotPoints = 200;
		
		System.out.println("# (Test 0) StratifiedSamplingEvaluation.evaluateStrata2()");
		System.out.println("#");
		System.out.println("# Determines the optimal stratification for different allocations");
		System.out.println("# given that we want to have exactly two strata.");
		System.out.println("#");
		// load data
		List<Tuple> dataset = loadData((String) datasetCombo.getSelectedItem());
		// configuration
		System.out.println("# sample size   = " + sampleSize);
		System.out.println("# noPlotPoints  = " + noPlotPoints);
		System.out.println("# x-axis        = stratum boundary after x tuples");
		System.out.println("# y-axis        = variance of the average estimate");
		System.out.println("# color         = allocation strategy");
		System.out.println("#");
		// build stratification
		NumericFunction f = new ColumnValueFunction(0);
		Stratum s1 = new SimpleStratum(f);
		Stratum s2 = new SimpleStratum(f);
		Strata strata = new Strata();
		strata.add(s1);
		strata.add(s2);
		for(Tuple t : dataset) { s2.add(t); }
		// iterate over all two-strata stratifications and plot the
		// average estimate variance of each allocation
		int N = dataset.size();
		// With 100000 tuples and 200 plot points, a point is plotted every 500 moves; max keeps
		// the step at least 1 when there are fewer than 200 tuples.
		int plotStep = Math.max(1, N / noPlotPoints);
		XYSeries seriesUniform      = newXYSeries("uniform");
		XYSeries seriesProportional = newXYSeries("proportional");
		XYSeries seriesNeyman       = newXYSeries("neyman");
		for(int i = 0; i < N; i++) { 
			Tuple t = dataset.get(i);
			s2.remove(t);
			s1.add(t);
			// The last step is always plotted, where s2 is empty and every tuple sits in s1.
			if (i % plotStep == 0 || i == N - 1) {
				// uniform
				List<Integer> allocation = Allocations.allocateUniform(strata, sampleSize);
				// All three allocations are scored against the same strata state, so at each x the
				// curves compare allocations for one boundary.
				add(seriesUniform, i, strata.getAvgVariance(allocation));
				// proportional
				allocation = Allocations.allocateProportional(strata, sampleSize);
				add(seriesProportional, i, strata.getAvgVariance(allocation));
				// neyman
				allocation = Allocations.allocateNeyman(strata, sampleSize);
				add(seriesNeyman, i, strata.getAvgVariance(allocation));
			}
		}
	}
	
	/**
	 * Feeds each tuple to the kernel estimator while tracking the value range, then samples the
	 * density on a grid of about 100 steps from min to max.
	 */
	public void evaluateDensity() { 
		int noValues = 100;
		NumericFunction f = new ColumnValueFunction(0);
		RasterKernelDensityEstimator kde = new RasterKernelDensityEstimator(GaussianKernelFunction.getInstance(), f);
		double min = Double.POSITIVE_INFINITY;
		double max = Double.NEGATIVE_INFINITY;
		// load data for estimating the density function
		List<Tuple> dataset = loadData((String) datasetCombo.getSelectedItem());
		for(Tuple t : dataset) {
			kde.add(t);
			double v = f.compute(t);
			if (v < min) { min = v; }
			if (v > max) { max = v; }
		}
		double h = (max - min) / noValues;
		XYSeries series1 = newXYSeries("kde");
		for(double x = min; x <= max; x+=h) { 
			// The bandwidth passed is five grid steps; for example, a range of 0 to 200 gives h =
			// 2 and width 10.
			add(series1, x, kde.getDensity(x, 5 * h));
		}
	}
	
	/**
	 * Plots 100 evenly spaced positions of the ascending list against their values; with 100000
	 * tuples h = 1000, giving positions 0, 1000, ..., 99000.
	 */
	public void plotData() {
		int noValues = 100;
		NumericFunction f = new ColumnValueFunction(0);
		// load data
		List<Tuple> dataset = loadData((String) datasetCombo.getSelectedItem());
		XYSeries seriesValue = newXYSeries("value");
		double h = (double) dataset.size()/noValues;
		for(double i = 0; i < dataset.size(); i += h) { 
			// The cast truncates fractional positions when the size is not a multiple of 100.
			Tuple t = dataset.get((int) i);
			add(seriesValue, i, f.compute(t).doubleValue());
		}
	}

	/**
	 * For 1 and 2 strata, each stratifier's boundaries become full strata and get a Neyman
	 * allocation of 10000. The resulting variance is printed with the stratum sizes and plotted at
	 * x = number of strata.
	 */
	public void compareUnivariateStratifiers()  { 
		// load the data
		List<Tuple> population = loadData((String) datasetCombo.getSelectedItem());
		// sort population by the main numeric function
		NumericFunction f = new ColumnValueFunction(0); 
		// Sorting makes values ascending, as the stratifiers expect their input to be.
		Collections.sort(population, new TupleComparator(f));
		// create the list of values
		double[] values = new double[population.size()];  
		int i = 0;
		for(Tuple t : population) {
			values[i++] = f.compute(t);
		}
		// create plot data
		int sampleSize = 10000;
		List<UnivariateStratifier> stratifiers = new Vector<UnivariateStratifier>();
		// plots.get(j) is the series for stratifiers.get(j), so both lists must be filled in the
		// same order.
		List<XYSeries> plots = new Vector<XYSeries>();
		// equal size
		stratifiers.add(new EqualSizeUnivariateStratifier());
		plots.add(newXYSeries("eqsize"));
		// cumSqrtF
		stratifiers.add(new CumSqrtFUnivariateStratifier());
		plots.add(newXYSeries("cumSqrtF"));
		// optimal
		stratifiers.add(new OptimalUnivariateStratifier(sampleSize));
		plots.add(newXYSeries("optimal"));
		for(int noStrata = 1; noStrata <= 2; noStrata++) { 
			// always use a full stratification here!!
			for(int j = 0; j < stratifiers.size(); j++) { 
				UnivariateStratifier stratifier = stratifiers.get(j);
				XYSeries series = plots.get(j);
				
				List<Integer> boundaries = stratifier.stratify(values, noStrata);
				// convert adds a final stratum from the last boundary to the end, so k boundaries
				// give k+1 strata; population must stay in the same order as values.
				Strata strata = AbstractUnivariateStratifier.convert(boundaries, population, f);
				
				List<Integer> allocation = Allocations.allocateNeyman(strata, sampleSize);
				
				double avgVariance = strata.getAvgVariance(allocation);
				System.out.print(stratifier.getClass().getSimpleName() + ": ");
								
				System.out.print(avgVariance + ", ");
				System.out.print("[");
				for(Stratum s : strata.getStrata()) { System.out.print(s.count() + " "); }
				System.out.println("]");
				add(series, noStrata, avgVariance);
			}
		}				
	}

	public static void main(String[] args) {
		new StratifiedSamplingEvaluation();
	}
}
