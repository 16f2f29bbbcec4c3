/*
 * Estimates by simulation how many draws with replacement are needed to collect n distinct values
 * out of N. getProbabilities runs the experiment `repetitions` times and tallies how often each
 * draw count occurs. It then turns the tallies into relative frequencies, which main prints in
 * ascending order of draw count.
 */
package sandbox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import math.random.MyRandom;

public class WithReplacementAndDuplicates {
	private static MyRandom random = new MyRandom();
	
	private static Map<Integer,Double> getProbabilities(int n, int N, int repetitions) {
		Map<Integer,Integer> frequencies = new HashMap<Integer,Integer>(n*2);
		for (int i=0; i<repetitions; i++) {
			int noOfDraws = 0;
			HashSet<Integer> alreadySeen = new HashSet<Integer>(n);
			// Repeated values do not grow the set, so a trial ends only once n different values
			// have appeared; this requires n <= N.
			while (alreadySeen.size() < n) {
				alreadySeen.add(random.nextInt(N));
				noOfDraws++;
			}
			Integer oldFrequency = frequencies.get(noOfDraws);
			if (oldFrequency == null) {
				frequencies.put(noOfDraws, 1);
			} else {
				frequencies.put(noOfDraws, oldFrequency+1);
			}
		}
		Map<Integer,Double> probabilities = new HashMap<Integer,Double>(frequencies.size());
		for (Integer noOfDraws : frequencies.keySet()) {
			// Each frequency is divided by the number of trials, so the values over all keys sum
			// to 1.
			probabilities.put(noOfDraws, (double)frequencies.get(noOfDraws)/(double)repetitions);
		}
		return probabilities;
	}
	
	public static void main(String[] args) {
		int n = 1000;
		int N = 10000;
		int repetitions = 100000;
		
		System.out.println("If we want to draw with replacement " + n + " distinct balls " +
				"out of an urn with " + N + " balls, how often do we have to draw a ball?\n");
		System.out.println("#Draws\t\tProbability [%]");
		Map<Integer,Double> probabilites = getProbabilities(n, N, repetitions);
		List<Integer> noOfDrawsList = new ArrayList<Integer>(probabilites.keySet());
		Collections.sort(noOfDrawsList);
		for (Integer count : noOfDrawsList) {
			System.out.println(count + "\t\t" + probabilites.get(count));
		}
	}
}
