/*
 * Prints example samples taken from a 20x20 grid of integer coordinate tuples. These are a
 * reservoir sample of 40 and a weighted sample of 40 that favours cells near the centre. Random
 * cell picks for several stratification grids follow, then a reservoir sample of 10 from a 10x10
 * grid of clusters, and finally a random start for systematic sampling. One shared MyRandom
 * supplies the stratified and systematic picks, while the sample classes draw as their own code
 * decides.
 */
package sandbox;

import data.iterator.input.CollectionIterator;
import data.type.IntegerValue;
import data.type.Tuple;
import data.type.TupleFactory;

import java.util.ArrayList;
import java.util.List;

import math.MathTools;
import math.random.MyRandom;

import sampling.reservoir.ReservoirSample;
import sampling.weighted.WeightFunction;
import sampling.weighted.WeightedSample;

public class ThesisExamples {
	public static void main(String[] args) {
		MyRandom random = new MyRandom();
		
		// Create 2D example data set: 20x20 rows with integer coordinates
		List<Tuple> population = new ArrayList<Tuple>(400);
		for (int i=1; i<=20; i++) {
			for (int j=1; j<=20; j++) {
				population.add(TupleFactory.getTuple(new IntegerValue(i), new IntegerValue(j)));
			}
		}
		
		// Simple random sample
		ReservoirSample srs = new ReservoirSample(40);
		srs.addAll(population);
		System.out.println("\n\nSRS");
		srs.print();
				
		// Weighted sample
		WeightedSample weighted = new WeightedSample();
		// The sample is rebuilt until it holds exactly 40 tuples, so any run that yields another
		// size is discarded and repeated.
		do {
			weighted.create(new CollectionIterator(population), new WeightFunction() {
				public double getWeigth(Tuple tuple) {
					double x = tuple.getValue(0).getDouble();
					double y = tuple.getValue(1).getDouble();
					// The weight is the inverse squared distance from the centre (10.5, 10.5).
					// Integer coordinates can never hit the centre, so the divisor is never zero.
					// For example, (10,10) gives 0.5 and weight 2, while (1,1) gives 180.5 and
					// weight about 0.0055.
					double weight = MathTools.square(x-10.5)+MathTools.square(y-10.5);
					return 1d/weight;
				}
			}, 40);
		} while (weighted.size() != 40);
		System.out.println("\n\nWEIGHTED");
		weighted.print();
		
		// Stratified samples
		System.out.println("\n\nSTRATIFIED");
		// Each block prints one random cell per stratum for its grid size, shifted by one so
		// coordinates print from 1 like the grid above.
		for (int i=1; i<=25; i++) {
			System.out.println("2x2: " + (random.nextInt(2)+1) + "|" + (random.nextInt(2)+1));
		}
		
		for (int i=1; i<=4; i++) {
			System.out.println("3x3: " + (random.nextInt(3)+1) + "|" + (random.nextInt(3)+1));
		}
		
		for (int i=1; i<=2; i++) {
			System.out.println("3x4: " + (random.nextInt(3)+1) + "|" + (random.nextInt(4)+1));
		}
		
		for (int i=1; i<=2; i++) {
			System.out.println("4x3: " + (random.nextInt(4)+1) + "|" + (random.nextInt(3)+1));
		}
		
		for (int i=1; i<=1; i++) {
			System.out.println("4x4: " + (random.nextInt(4)+1) + "|" + (random.nextInt(4)+1));
		}
		
		for (int i=1; i<=6; i++) {
			System.out.println("10x10: " + (random.nextInt(10)+1) + "|" + (random.nextInt(10)+1));
		}
		
		// Clustered sample from 100 cells
		List<Tuple> clusters = new ArrayList<Tuple>(100);
		for (int i=1; i<=10; i++) {
			for (int j=1; j<=10; j++) {
				clusters.add(TupleFactory.getTuple(new IntegerValue(i), new IntegerValue(j)));
			}
		}
		ReservoirSample clustered = new ReservoirSample(10);
		clustered.addAll(clusters);
		System.out.println("\n\nCLUSTERED");
		clustered.print();
		
		// Systematic sample
		System.out.println("\n\nSYSTEMATIC");
		// The start column is drawn once, and every 10th column from it forms the sample.
		System.out.println("Starting from " + (random.nextInt(10)+1) + " every 10th column");
	}
}
