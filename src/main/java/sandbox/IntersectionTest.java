/*
 * Runs two Monte Carlo experiments on two sets that share elements. run and main1 measure how many
 * shared elements are drawn before either set reaches k draws. main averages an estimate built
 * from the TopK of random values over both sets.
 */
package sandbox;

import data.type.Tuple;
import data.type.TupleFactory;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import math.random.MyRandom;

import relational.TopK;

public class IntersectionTest {

	/**
	 * A and B each have 20 elements, AB of which belong to both.
	 */
	private static final int A = 20, B = 20, AB = 10;
	private static final int k = 5;

	private static MyRandom random = new MyRandom();

	static int run() {
		int a = 0, b = 0, ab = 0;
		// Draws without replacement from the union (A + B - AB = 30 at the start), classing each
		// draw as A-only, B-only or shared, and stops once either set has k members drawn. At the
		// start each class has 10 elements, so each is picked with probability 1/3.
		while (a + ab < k && b + ab < k) {
			double r = random.nextDouble();
			// Subtracting each class probability in turn maps one uniform number onto the three
			// classes; whatever remains goes to the shared class.
			r -= (double) (A - AB - a) / (A + B - AB - a - ab - b);
			if (r < 0) {
				a++;
				continue;
			}
			r -= (double) (B - AB - b) / (A + B - AB - a - ab - b);
			if (r < 0) {
				b++;
				continue;
			}
			ab++;
		}
		return ab;
	}

	public static final void main1(String[] args) {
		int[] c = new int[AB + 1];
		for (int i = 0; i < AB + 1; i++) {
			c[i] = 0;
		}
		int runs = 10000000;
		for (int i = 0; i < runs; i++) {
			int ab = run();
			c[ab]++;
		}
		double ev = 0;
		for (int i = 0; i < AB + 1; i++) {
			// Relative frequency of each shared count; ev weights each by its count to give the
			// mean.
			double p = (double) c[i] / runs;
			ev += p * i;
			System.out.println(i + "\t" + p);
		}
		System.out.println("Average value: " + ev);
	}

	public static final void main(String[] args) {
		int D12 = 5, D1 = 8, D2 = 0;
		// This local k hides the class constant k = 5 inside main.
		int k = 3;
		int reps = 10000;
		double sum = 0;
		int count = 0;

		MyRandom random = new MyRandom();

		// Ranks larger values first, since it returns a positive number when v0 is smaller.
		Comparator<Tuple> c = new Comparator<Tuple>() {

			@Override
			public int compare(Tuple arg0, Tuple arg1) {
				double v0 = arg0.getValue(0).getDouble(), v1 = arg1.getValue(0).getDouble();
				if (v0 < v1) {
					return 1;
				} else if (v0 > v1) {
					return -1;
				} else {
					return 0; // very unlikely to ever occur with doubles
				}
			}
		};
		for (int i = 0; i < reps; i++) {
			Set<Tuple> hash1 = new HashSet<>(D1);
			for (int j = 0; j < D1; j++) {
				hash1.add(TupleFactory.getFixedSchemaTuple(random.nextDouble()));
			}
			Set<Tuple> hash2 = new HashSet<>(D2);
			for (int j = 0; j < D2; j++) {
				hash2.add(TupleFactory.getFixedSchemaTuple(random.nextDouble()));
			}
			Set<Tuple> hash12 = new HashSet<>(D12);
			for (int j = 0; j < D12; j++) {
				hash12.add(TupleFactory.getFixedSchemaTuple(random.nextDouble()));
			}
			TopK topK = new TopK(k, c);
			topK.addAll(hash1);
			topK.addAll(hash2);
			topK.addAll(hash12);

			Set<Tuple> s = new HashSet<>();
			s.addAll(topK.getTopK());
			s.retainAll(hash12);

			int k12 = s.size();
			double u = -1;
			for (Tuple t : topK.getTopK()) {
				double v = t.getValue(0).getDouble();
				if (v > u) {
					u = v;
				}
			}
			// u is the largest kept value and k12 the number of kept tuples from the shared set;
			// (k-1)/u is scaled by the shared fraction k12/k.
			sum += (k - 1) / u * k12 / k;
			count++;
		}
		System.out.println(sum / count);

	}
}
