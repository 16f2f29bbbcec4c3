package data.structures;

import java.util.Comparator;
import java.util.NoSuchElementException;
import java.util.Vector;

// returns items in ascending order. See HeapDescending for a descending heap.
public class HeapAscending<T> extends Vector<T> {
  private static final long serialVersionUID = 1861881340841742943L;

  protected Comparator<T> c;

  public HeapAscending(Comparator<T> c) {
    this(c, 0);
  }

  public HeapAscending(Comparator<T> c, int initialCapacity) {
    super(initialCapacity);
    this.c = c;
  }

  /**
   * Zero-based layout: node 0 has children 1 and 2, and node 2 has children 5 and 6. parent(5) is
   * 2 and parent(0) is -1.
   */
  protected int left(int i) {
    return ((i + 1) << 1) - 1;
  }

  protected int right(int i) {
    return (i + 1) << 1;
  }

  protected int parent(int i) {
    return ((i + 1) >> 1) - 1;
  }

  protected synchronized void exchange(int i, int j) {
    T temp = elementAt(j);
    setElementAt(elementAt(i), j);
    setElementAt(temp, i);
  }

  // restores the heap when everything below
  // this node follows heap properties
  // but this item was changed
  protected synchronized void heapify(int i) {
    int l = left(i);
    int r = right(i);
    int smallest;
    if (l < size() && c.compare(elementAt(l), elementAt(i)) < 0)
    // exists a non-null left node, and is smaller
      smallest = l;
    else
      smallest = i;
    if (r < size() && c.compare(elementAt(r), elementAt(smallest)) < 0)
      // exists a non-null right node, and is smallest
      smallest = r;

    if (smallest != i) {
      exchange(i, smallest);
      heapify(smallest);
    }
  }

  // exctracts the first (highest priority) item in the heap
  public synchronized T extractTop() throws NoSuchElementException {
    if (size() == 0)
      throw new NoSuchElementException();
    T min = elementAt(0);
    T last = lastElement();
    // The last slot is removed before it is moved to the root, so the sift-down sees the reduced
    // size.
    removeElementAt(size() - 1);
    // the heap is empty once its only item has been removed
    if (size() > 0) {
      setElementAt(last, 0);
      heapify(0);
    }
    return min;
  }

  /**
   * Swaps in a new root with one sift-down, which is cheaper than extractTop followed by add.
   * newMin may be larger than its children.
   */
  public synchronized T replaceTop(T newMin)
      throws NoSuchElementException {
    if (size() == 0)
      throw new NoSuchElementException();
    T min = elementAt(0);
    setElementAt(newMin, 0);
    heapify(0);
    return min;
  }

  // removes and returns the first (highest priority)
  // item in the heap
  public T remove() throws NoSuchElementException {
    return extractTop();
  }

  @Override
  public synchronized boolean add(T key) {
    int i = size();
    // Grows by one slot and moves the hole upward, shifting larger parents down. The key is
    // written only once, at its final slot.
    setSize(size() + 1);
    while(i > 0 && c.compare(elementAt(parent(i)),key) > 0) {
        setElementAt(elementAt(parent(i)),i);
        i = parent(i);
    }
    setElementAt(key,i);
    return true;
  }

  public synchronized int find(T key) {
    return find(key, 0);
  }

  private synchronized int find(T key, int pos) {
    if (pos >= size())
      return -1;
    // Prunes any subtree whose root compares greater than the key. With many equal-comparing items
    // it may still visit the whole heap.
    int cv = c.compare(key, elementAt(pos));
    // we compare the value of this node, if it is smaller
    // then the search key cannot be in this subtree.
    // Note this cannot be used when comparing equality
    // like in search trees because it is normal for the value
    // of a child node to be equal to the parent node value.
    if (cv < 0)
      return -1;
    // Comparator equality alone is not enough; equals must also hold.
    if (cv == 0 && elementAt(pos).equals(key))
      // equal, but we also need a full comparison to ensure
      // equality.
      return pos;
    int f = find(key, left(pos));
    if (f >= 0)
      return f;
    f = find(key, right(pos));
    return f;
  }

  @Override
  public T remove(int pos) {
    // removes the item at pos. To get the position of an item,
    // call 'find'.
    if (pos >= size())
      throw new IndexOutOfBoundsException();
    T result = elementAt(pos);
    // When pos is the last slot, the copy writes the item onto itself, and heapify then finds no
    // children.
    setElementAt(lastElement(), pos);
    removeElementAt(size() - 1);
    while (pos > 0 && pos < size() && c.compare(elementAt(parent(pos)), elementAt(pos)) > 0) {
      exchange(pos, parent(pos));
      pos = parent(pos);
    }
    heapify(pos);
    return result;
  }

  @Override
  @SuppressWarnings("unchecked")
  public boolean remove(Object o) {
    // removes the given item if present, locating it with 'find'
    T t = (T) o;
    int pos = find(t);
    if (pos < 0)
      return false;
    remove(pos);
    return true;
  }

  public void print() {
    System.out.println(printNode(0));
  }

  private String printNode(int i) {
    if (i >= size())
      return "";
    else
      return elementAt(i) + "-->(" + printNode(left(i)) + ","
          + printNode(right(i)) + ")";
  }

  public static void main(String[] args) {
    HeapAscending<Integer> heap = new HeapAscending<Integer>(new Comparator<Integer>() {
      public int compare(Integer o1, Integer o2) {
        return o1.compareTo(o2);
      }
    });
    heap.add(1);
    heap.add(2);
    heap.add(3);
    heap.add(4);
    heap.add(5);
    heap.add(6);
    heap.add(7);
    heap.add(8);
    heap.add(9);
    heap.print();

    for (int i = 1; i <= 9; i++) {
      int pos = heap.find(i);
      System.out.println("Item " + i + " is at position " + pos + "; "
          + "at position " + pos + " is item " + heap.elementAt(pos));
    }

    heap.remove(new Integer(3));
    heap.remove(new Integer(8));
    heap.print();

    heap.replaceTop(10);
    heap.replaceTop(11);
    heap.print();
  }
}
