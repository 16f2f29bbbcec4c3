/*
 * Holds a vertex together with its f and g values and offers three comparators for keeping such
 * entries sorted from largest to smallest by f, by g or by f/g. Each comparator breaks ties on the
 * vertex's own compareTo, so a sorted set keeps distinct vertices that have equal values.
 */
package math.optimization.monotonic;

import data.type.Vertex;

import java.util.Comparator;

import math.functions.Function;

public class PolyBlockEntry {
	private final Vertex v;
	private final double f;
	private final double g;

	public PolyBlockEntry(final Vertex v, final double f, final double g) {
		this.v = v;
		this.f = f;
		this.g = g;
	}
	
	/**
	 * Evaluates both functions once here, so the comparators never call them again.
	 */
	public PolyBlockEntry(final Vertex p, final Function f, final Function g) {
		this.v = p;
		this.f = f.f(p);
		this.g = g.f(p);
	}

	public Vertex getVertex() {
		return v;
	}

	public double getF() {
		return f;
	}

	public double getG() {
		return g;
	}
	
	public String toString() {
		return v+"; f=" + f + "; g=" + g;
	}
	
	public static Comparator<PolyBlockEntry> byFComparatorDecreasing() {
		return new Comparator<PolyBlockEntry>() {
			public int compare(PolyBlockEntry o1, PolyBlockEntry o2) {
				// Negating Double.compare sorts in descending order; for f=3 against f=2 compare
				// gives 1, and negated gives -1, so the f=3 entry comes first.
				int result = -Double.compare(o1.f, o2.f);
				
				if (result == 0)
					result = -Double.compare(o1.g, o2.g);

				if (result == 0)
					result = o1.v.compareTo(o2.v);
	
				return result;
			}
		};
	}
	
	public static Comparator<PolyBlockEntry> byGComparatorDecreasing() {
		return new Comparator<PolyBlockEntry>() {
			public int compare(PolyBlockEntry o1, PolyBlockEntry o2) {
				int result = -Double.compare(o1.g, o2.g);
				
				if (result == 0)
					result = -Double.compare(o1.f, o2.f);

				if (result == 0)
					result = o1.v.compareTo(o2.v);
	
				return result;
			}
		};
	}
	
	/**
	 * Orders by the ratio f/g and then by the vertex.
	 */
	public static Comparator<PolyBlockEntry> byFGComparatorDecreasing() {
		return new Comparator<PolyBlockEntry>() {
			public int compare(PolyBlockEntry o1, PolyBlockEntry o2) {
				// A g of zero makes the ratio infinite or NaN, and Double.compare orders NaN above
				// every other value.
				int result = -Double.compare(o1.f / o1.g, o2.f / o2.g);
				
				if (result == 0)
					result = o1.v.compareTo(o2.v);
	
				return result;
			}
		};
	}
}
