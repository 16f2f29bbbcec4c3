package sampling.outliers.evaluation;

import data.functions.ColumnValueFunction;
import data.functions.NumericFunction;
import data.type.Tuple;
import data.type.TupleFactory;

import java.util.ArrayList;
import java.util.List;

import math.MathTools;

import sampling.outliers.GreedyOutlierIndex;
import sampling.outliers.candidates.FunctionWiseOutlierCandidates1;
import sampling.outliers.candidates.OutlierCandidates;
import sampling.outliers.measures.SumOfVariances;

/**
 * Computes some examples for different outlier selection goals.
 */
public class Vldb06Examples {
	
	/**
	 * Interface for goal functions
	 */
	static interface MinimizationGoal {
		/**
		 * Combines the variances of the two attributes into a single value to minimise.
		 */
		public double compute(double first, double second);
	}
	
	/**
	 * Represents the goal MINSUMVAR
	 * Optimize as sum(var_i(outliers))
	 */
	public static class MinSumVar implements MinimizationGoal {
		public double compute(double first, double second) {
			return first + second;
		}
	}
	
	/**
	 * Represents the goal MINPRODVAR
	 * Optimize as prod(var_i(outliers))
	 */
	public static class MinProdVar implements MinimizationGoal {
		public double compute(double first, double second) {
			return first * second;
		}
	}
	
	/**
	 * Represents the goal MINSUMRELVAR
	 * Optimize as sum(var_i(outliers)/var_i)
	 */
	public static class MinSumRelVar implements MinimizationGoal {
		private double firstFactor;
		private double secondFactor;
		public MinSumRelVar(double firstFactor, double secondFactor) {
			this.firstFactor = firstFactor;
			this.secondFactor = secondFactor;
		}
		public double compute(double first, double second) {
			// In main the factors are the full-data variances, so O0 scores 2 there.
			return first / firstFactor + second / secondFactor;
		}
	}
	
	/**
	 * Represents the goal MINMAXVAR
	 * Optimize as max_i var_i(outliers)
	 */
	public static class MinMaxVar implements MinimizationGoal {
		public double compute(double first, double second) {
			return Math.max(first, second);
		}
	}
	
	/**
	 * Represents the goal MINMAXRELVAR
	 * Optimize as max_i var_i(outliers)/var_i 
	 */
	public static class MinMaxRelVar implements MinimizationGoal {
		private double firstFactor;
		private double secondFactor;
		public MinMaxRelVar(double firstFactor, double secondFactor) {
			this.firstFactor = firstFactor;
			this.secondFactor = secondFactor;
		}
		public double compute(double first, double second) {
			return Math.max(first / firstFactor, second / secondFactor);
		}
	}
	
	/**
	 * Finds 0 ... 2 outliers using a simple goal function
	 * Caution: only useful for computing examples (complex computation)
	 * @param f1
	 * @param f2
	 * @param goal
	 */
	public static void findoutliers(double[] f1, double[] f2, MinimizationGoal goal) {
		/* No outliers --> goal value
		 */
		System.out.println("O0 = {} --> " + goal.compute(var(f1), var(f2)));
		/* One outlier --> index --> goal value
		 */
		double best_v = Double.POSITIVE_INFINITY;
		int index = -1;
		for(int i = 0; i < f1.length; i++) {
			double[] f1n = new double[f1.length - 1];
			double[] f2n = new double[f2.length - 1];
			int k = 0;
			for(int j = 0; j < f1.length; j++) {
				if(j == i) continue;
				f1n[k] = f1[j];
				f2n[k] = f2[j];
				k++;
			}
			double v = goal.compute(var(f1n), var(f2n));
			// The strict less-than keeps the first index on ties, and a NaN value is never chosen.
			if(v < best_v) {
				index = i;
				best_v = v;
			}
		}
		System.out.println("O1 = {(" + f1[index] + "," + f2[index] + ")} --> " + best_v);
		/* Two outliers --> indexes --> goal value
		 */
		best_v = Double.POSITIVE_INFINITY;
		int index1 = -1, index2 = -1;
		// Tries every unordered pair once, so there are n(n-1)/2 variance evaluations.
		for(int i = 0; i < f1.length - 1; i++) {
			for(int j = i + 1; j < f1.length; j++) {
				double[] f1n = new double[f1.length - 2];
				double[] f2n = new double[f2.length - 2];
				int k = 0;
				for(int l = 0; l < f1.length; l++) {
					if(l == i || l == j) continue;
					f1n[k] = f1[l];
					f2n[k] = f2[l];
					k++;
				}
				double v = goal.compute(var(f1n), var(f2n));
				if(v < best_v) {
					index1 = i; index2 = j;
					best_v = v;
				}
			}
		}
		System.out.println("O2 = {(" + f1[index1] + "," + f2[index1] + "), (" + f1[index2] + "," + f2[index2] + ")} --> " + best_v);
	}
	
	/**
	 * Computes variance of simple array
	 * @param f
	 * @return
	 */
	public static double var(double[] f) {
		// This is the population variance, dividing by the count and not by count-1. An empty
		// array gives NaN.
		int c = 0;
		double avg = 0.0;
		for(double d : f) {
			avg += d;
			c++;
		}
		avg /= c;
		double var = 0.0;
		for(double d : f) var += MathTools.square(d - avg);
		// For d1 = {51,53,150,70,0}, the mean is 64.8 and the squared deviations sum to 11814.8,
		// so the variance is 2362.96.
		var /= c;
		return var;
	}
	
	/** 
	 * Print examples to compute standard deviations
	 * Computes 2 maxpoints for 1 attribute
	 * @param population
	 */
	public static void printStandardDeviations(List<Tuple> population) {
		List<NumericFunction> functions = new ArrayList<NumericFunction>(1);
		functions.add(new ColumnValueFunction(0));
		// Candidates are the top and bottom 3 tuples of column 0.
		OutlierCandidates outliers = new FunctionWiseOutlierCandidates1(functions, 3);
		outliers.addAll(population);
		GreedyOutlierIndex oi = new GreedyOutlierIndex(outliers, new SumOfVariances(), 3);
		
		System.out.println("\t" + Math.sqrt(oi.getInitialMeasure()));
		// The loop reads two outliers, so getAllOutliers must hold at least two entries.
		for(int i=0; i<2;i++) {
			System.out.println(oi.getAllOutliers().get(i) + "\t" 
					+ Math.sqrt(oi.getAllMeasures().get(i).doubleValue()) + "\t");
		}
	}

	/**
	 * Contains some examples for testing
	 * @param args
	 */
	public static void main(String[] args) {
		//////////////////////////////////
		// examples
		// minsumvar etc.
		double[] d1 = {51, 53, 150, 70, 0};
		// d2 is d1 with 150 and 70 swapped, so both have variance 2362.96, and the relative goals
		// weight them equally.
		double[] d2 = {51, 53, 70, 150, 0};
		// counterexamples
		System.out.println("MINSUMVAR counterexample");
		findoutliers(d1,d2, new MinSumVar());
		System.out.println("\nMINSUMRELVAR counterexample");
		findoutliers(d1,d2, new MinSumRelVar(var(d1), var(d2)));
		System.out.println("\nMINMAXVAR counterexample");
		findoutliers(d1,d2, new MinMaxVar());
		System.out.println("\nMINMAXRELVAR counterexample");
		findoutliers(d1,d2, new MinMaxRelVar(var(d1), var(d2)));
		// curious examples
		// ... less is more
		System.out.println("\nMINMAXVAR --> interesting behaviour (less outliers better than more)");
		// Worked numbers: O0 scores about 5.56, O1 (removing one 10 of f2) scores 4, and the best
		// O2 scores 4.6875, so two outliers do worse than one.
		findoutliers(new double[]{5,5,5,10,5,5}, new double[]{5,5,5,5,10,10}, new MinMaxVar());
		System.out.println();
		
		/////////////////////////////////////////////
		// standard deviations for a simple case
		System.out.println("---");
		List<Tuple> population = new ArrayList<Tuple>(5);
		population.add(TupleFactory.getFixedSchemaTuple(1));
		population.add(TupleFactory.getFixedSchemaTuple(3));
		population.add(TupleFactory.getFixedSchemaTuple(3));
		population.add(TupleFactory.getFixedSchemaTuple(3));
		// Mean 4, variance (9+1+1+1+36)/5 = 9.6.
		population.add(TupleFactory.getFixedSchemaTuple(10));
		printStandardDeviations(population);
		
		System.out.println();
		System.out.println("---");
		// counterexample for testing "greedy strategy"
		population.clear();
		population.add(TupleFactory.getFixedSchemaTuple(2));
		population.add(TupleFactory.getFixedSchemaTuple(3));
		population.add(TupleFactory.getFixedSchemaTuple(4));
		population.add(TupleFactory.getFixedSchemaTuple(5));
		// Mean 4, variance (4+1+0+1+4)/5 = 2.
		population.add(TupleFactory.getFixedSchemaTuple(6));
		printStandardDeviations(population);
	}
}
