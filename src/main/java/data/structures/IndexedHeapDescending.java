/*
 * Descending variant of the indexed heap: the supplied comparator is negated so the top is the
 * largest item, while duplicate rejection and position lookup are inherited.
 */
package data.structures;

import java.util.Comparator;

// invert IndexedHeapAscending
public class IndexedHeapDescending<T> extends IndexedHeapAscending<T> {
  private static final long serialVersionUID = -2287807965923669593L;

  public IndexedHeapDescending(final Comparator<T> c) {
    this(c, 0);
  }

  public IndexedHeapDescending(final Comparator<T> c, int initialCapacity) {
    super(new Comparator<T>() {
      public int compare(T o1, T o2) {
        return -c.compare(o1,o2);
      }
    }, initialCapacity); 
  }
}
