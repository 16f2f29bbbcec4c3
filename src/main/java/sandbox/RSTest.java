package sandbox;

import cern.colt.Timer;

import data.type.IntegerValue;
import data.type.Tuple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sampling.reservoir.RandomPairingSample;

/**
 * Tests the randomness of the RandomPairingSample. Each generated sample is
 * sorted, the occurrences of each distinct sample are counted and the counts
 * are printed to stdout, where the randomness needs to be checked externally.
 */
public class RSTest {

	public static void main(String[] args) {
		Timer t = new Timer();
		t.start();
		int reps = 100000;
		List<Tuple> population = new ArrayList<>();
		for (int j = 0; j < 5; j++) {
			population.add(new IntegerValue(Integer.valueOf(j)));
		}
		Map<List<Tuple>, Integer> counts = new HashMap<>();
		for (int i = 0; i < reps; i++) {
			// Samples of 2 from 5 items give 10 possible outcomes, about 10,000 each over 100,000
			// runs if uniform.
			RandomPairingSample sample = new RandomPairingSample(2);
			sample.addAll(population);
			List<Tuple> sampleItems = new ArrayList<>(5);
			sampleItems.addAll(sample.getSample());

			// Sorted so that the same set in a different order counts as one outcome.
			Collections.sort(sampleItems);
			Integer c = counts.get(sampleItems);
			if (c == null) {
				c = 1;
			} else {
				c++;
			}
			counts.put(sampleItems, c);
		}
		t.stop();
		System.out.println(t.elapsedTime());
		for (Map.Entry<List<Tuple>, Integer> entry : counts.entrySet()) {
			System.out.println(entry.getKey() + " " + entry.getValue());
		}
	}
}
