package data.iterator;

import data.type.Tuple;

import java.util.Iterator;

/**
 * A TupleIterator provides an <code>Iterator</code> interface that only deals
 * with <code>Tuple</code>s, and implements the <code>Iterable</code>
 * interface. Furthermore, it can be reset and skipped.
 * 
 * <h2>Using a TupleIterator</h2>
 * <p>
 * The TupleIterator interface can be used to iterate over tuples with a for-each
 * loop:
 * <blockquote>
 * 
 * <pre>
 * TupleIterator it = ...;
 * for (Tuple t : it) {
 *     // process tuple
 * }
 * </pre>
 * 
 * </blockquote> In some cases, however, it might be better to use the methods
 * defined by the TupleIterator directly.
 * 
 * <h2>Implementing a TupleIterator</h2>
 * <p>
 * <code>getMetadata()</code> should at least be able to return the
 * number of attributes for each iterator.
 * </p>
 */
public interface TupleIterator extends Iterator<Tuple>, Iterable<Tuple> {

    /**
     * Resets the iterator
     */
    public void reset();
    
    /**
     * Tests whether this iterator is resettable, e.g. for iterating twice over
     * the tuples
     * 
     * @return true only if this iterator is resettable
     */
    public boolean isResettable();

    /**
     * Skips ahead in the iteration for a given number of steps
     * @param k number of steps to skip, must be non-negative 
     */
    public void skip(int k);
    
    /**
     * Closes this iterator and releases all resources. No further operation on
     * this iterator allowed.
     */    
    public void close();
    
    /**
     * @return meta data about the fields of the iterator
     */
    public TupleIteratorMetaData getMetaData();

} // TupleIterator
