/*
 * Largest-first heap that reuses HeapAscending by handing it a comparator that negates the given
 * one, so its smallest-first logic yields the largest item first.
 */
package data.structures;

import java.util.Comparator;

// invert HeapAscending
public class HeapDescending<T> extends HeapAscending<T> {
  private static final long serialVersionUID = -2287807965923669593L;

  public HeapDescending(final Comparator<T> c) {
    this(c, 0);
  }

  public HeapDescending(final Comparator<T> c, int initialCapacity) {
    super(new Comparator<T>() {
      public int compare(T o1, T o2) {
        return -c.compare(o1,o2);
      }
    }, initialCapacity); 
  }
}
