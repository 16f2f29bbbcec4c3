package data.iterator.input;

import data.iterator.TupleIterator;
import data.iterator.TupleIteratorMetaData;
import data.type.Tuple;

import java.util.Collection;
import java.util.Iterator;

/**
 * A CollectionIterator is a resettable TupleIterator, and provides as input
 * the tuples of a collection (a list or a set).
 */
public class CollectionIterator implements TupleIterator {

    private Collection<Tuple> tuples;
    private Iterator<Tuple> iterator;
    private TupleIteratorMetaData metaData;
    
    /**
     * With this constructor the metadata stays null, so getMetaData returns null.
     */
    public CollectionIterator(Collection<Tuple> tuples) {
        this.tuples = tuples;
        metaData = null;
        iterator = tuples.iterator();
    } // ctor
    
    public CollectionIterator(Collection<Tuple> tuples, TupleIteratorMetaData metaData) {
        this.tuples = tuples;
        this.metaData = metaData;
        iterator = tuples.iterator();
    } // ctor
    
    /* (non-Javadoc)
     * @see java.lang.Iterable#iterator()
     */
    public Iterator<Tuple> iterator() {
        // Returns itself, so a for-each loop continues from the current position. Call reset first
        // to scan from the start.
        return this;
    } // iterator

    /* (non-Javadoc)
     * @see java.util.Iterator#hasNext()
     */
    public boolean hasNext() {
        return iterator.hasNext();
    } // hasNext

    /* (non-Javadoc)
     * @see java.util.Iterator#remove()
     */
    public void remove() {
        // This removes the tuple from the backing collection, so it stays gone after a reset.
        iterator.remove();
    } // remove

    /* (non-Javadoc)
     * @see java.util.Iterator#next()
     */
    public Tuple next() {
        return iterator.next();
    } // next

    /* (non-Javadoc)
     * @see data.iterator.TupleIterator#reset()
     */
    public void reset() {
        // A fresh iterator over the same collection, so the current contents of the collection are
        // seen.
        iterator = tuples.iterator();
    } // reset

    /* (non-Javadoc)
     * @see data.iterator.TupleIterator#isResettable()
     */
    public boolean isResettable() {
        return true;
    } // isResettable

    /* (non-Javadoc)
     * @see data.iterator.TupleIterator#getMetaData
     */
    public TupleIteratorMetaData getMetaData() {
        return metaData;
    } // getMetaData
    
    /* (non-Javadoc)
     * @see data.iterator.TupleIterator#skip(int)
     */
    public void skip(int k) {
        if (k < 0)
            throw new IllegalArgumentException ("k must be positive");
        // Stops without error at the end of the collection, and k = 0 does nothing. For example,
        // skip(5) with 3 tuples left leaves none.
        for (; k > 0 && hasNext(); k--) {
            next();
        }
    } // skip

    /* (non-Javadoc)
     * @see data.iterator.TupleIterator#close()
     */
    public void close() {
        // After this, hasNext, next, remove, reset and skip fail with NullPointerException.
        tuples = null;
        iterator = null;
    } // close

} // CollectionIterator
