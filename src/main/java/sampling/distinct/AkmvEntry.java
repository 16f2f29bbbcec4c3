/*
 * Pairs a tuple with its integer hash. Equality uses both, while the comparator orders entries by
 * hash alone so a heap can arrange them by hash value.
 */
package sampling.distinct;

import data.type.Tuple;

import java.util.Comparator;

class AkmvEntry {
	private Tuple item;
	private int hashValue;
	
	public AkmvEntry(Tuple item, int hashValue) {
		this.item = item;
		this.hashValue = hashValue;
	}
	
	public Tuple getItem() {
		return item;
	}
	
	public int getHashValue() {
		return hashValue;
	}
	
	@Override
	public String toString() {
		return item.toString() + "@" + hashValue;
	}
	
	public static Comparator<AkmvEntry> byHashValueComparator() {
		return new Comparator<AkmvEntry>() {
			@Override
			public int compare(AkmvEntry o1, AkmvEntry o2) {
				// Subtracting in long keeps values near the int limits from overflowing; for
				// example, MAX_VALUE minus -1 would wrap to a negative int.
				long x = (long)o1.hashValue - (long)o2.hashValue;
				return x == 0 ? 0 : (x > 0 ? 1 : -1);
			}
		};
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof AkmvEntry) {
			AkmvEntry o1 = (AkmvEntry)o;
			return item.equals(o1.item) && hashValue == o1.hashValue;
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// Uses only hashValue, which is consistent with equals because equal entries share a hash.
		return hashValue;
	}
}
