package data.iterator.relational;

import data.iterator.EncapsulatedIterator;
import data.iterator.TupleIterator;
import data.type.Tuple;

import java.util.HashSet;
import java.util.NoSuchElementException;
import java.util.Set;

// discards duplicate tuples
public class DuplicateEliminationIterator extends EncapsulatedIterator {
  private Tuple nextTuple;
  /**
   * When true, duplicates are taken to be adjacent, so each tuple is compared only with the
   * previous one and nothing is remembered.
   */
  private boolean isSorted;

  // only in case of unsorted input, do we need to maintain this information
  private Set<Tuple> seenTuples;

  public DuplicateEliminationIterator(TupleIterator inputIterator) {
    this(inputIterator, false);
  }

  public DuplicateEliminationIterator(TupleIterator inputIterator, boolean isSorted) {
    iterator = inputIterator;
    this.isSorted = isSorted;
    // Read-ahead: nextTuple always holds the next tuple to return, or null once exhausted. A null
    // tuple from the input would therefore end iteration.
    if (inputIterator.hasNext()) {
      nextTuple = inputIterator.next();
      if(!isSorted) {
	seenTuples = new HashSet<Tuple>();
	seenTuples.add(nextTuple);
      }
    } else {
      nextTuple = null;
    }
  }

  @Override
  public boolean hasNext() {
    return nextTuple != null;
  }

  @Override
  public void remove() {
    throw new UnsupportedOperationException();
  }

  @Override
  public Tuple next() {
    if (!hasNext()) 
      throw new NoSuchElementException();
    Tuple result = nextTuple;
    if(isSorted) {
      // consume iterator until the next tuple is different from the result
      while(iterator.hasNext() && nextTuple.equals(result))
	nextTuple = iterator.next();
      // check if the last tuple read from the iterator is still equal to the result
      if(nextTuple.equals(result))
	nextTuple = null;
    } else {
      // consume iterator until the next tuple is not in the seen tuples
      while(iterator.hasNext() && seenTuples.contains(nextTuple))
	nextTuple = iterator.next();
      // check if the last tuple read from the iterator is not in the seen tuples
      if(seenTuples.contains(nextTuple)) {
	nextTuple = null;
	// The set is no longer needed at the end. Reset builds a new one.
	seenTuples = null;
      } else {
	seenTuples.add(nextTuple);
      }
    }

    return result;
  }
  
  @Override
  public void reset() {
    // Reset has to prime the read-ahead again and start an empty seen set, or tuples from the
    // earlier pass would be suppressed.
    super.reset();
    if(iterator.hasNext()) {
      nextTuple = iterator.next();
      if(!isSorted) {
	seenTuples = new HashSet<Tuple>();
	seenTuples.add(nextTuple); 
      }
    } else {
      nextTuple = null;
    }
  }

  @Override
  public void close() {
    super.close();
    iterator=null;
    seenTuples=null;
    nextTuple=null;
  }
}
