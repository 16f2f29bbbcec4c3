package data.iterator;

import data.iterator.input.CollectionIterator;
import data.writer.ListWriter;

/**
 * An ResettableIterator is an EncapsulatedIterator which in turn provides a 
 * resettable tuple iterator. It will reset if the input-iterator is already
 * resettable and reset correctly, if not it caches the tuples of the input
 * iterator.
 */
public class ResettableIterator extends EncapsulatedIterator {
    
    /**
     * Constructor for making the input-iterator resettable.
     * @param inputIterator the input iterator to be accessed
     * @param alwaysCache if set to true, then the input-iterator is always cached  
     */
    public ResettableIterator (TupleIterator inputIterator, boolean alwaysCache) {
        // The input is reused only when caching is not forced and it reports itself resettable.
        // Otherwise all remaining tuples are copied into a list.
        if (alwaysCache == false && inputIterator.isResettable()) {
            iterator = inputIterator;
        }
        else {
            // The metadata is read before the input is closed. After that the caller must not use
            // the input.
            iterator = new CollectionIterator(ListWriter.getList(inputIterator), inputIterator.getMetaData());
            inputIterator.close();
        }
    } // ctor
    
    /**
     * Constructor for the normal behavior when making the input iterator
     * resettable.
     * @param inputIterator the input iterator to be accessed
     */
    public ResettableIterator (TupleIterator inputIterator) {
        this (inputIterator, false);
    } // ctor
    
} // ResettableIterator
