package evaluation.gui;

import java.util.Vector;

import math.random.MyRandom;

import org.jfree.data.xy.XYDataItem;
import org.jfree.data.xy.XYSeries;

import sampling.reservoir.ReservoirSample;

/**
 * A XYSeries that stores values using reservoir sampling.
 * See JFreeChart's XYSeries class for API documentation.
 */
public class SampledXYSeries extends XYSeries {
    
    /**
     * random serial id ;)
     */
    private static final long serialVersionUID = 8077877535276461237L;

    /**
     * The number of items considered so far.
     */
    private int N = 0;

    /**
     * The maximum number of items to store.
     */
    private int n;

    /**
     * The number of items to ignore.
     */
    private int skip;

    /**
     * The random generator of this list.
     */
    MyRandom random = new MyRandom();

    /**
     * Create a new SampledXYSeries instance.
     * @param name The name.
     * @param maxSize The maximum number of elements to store.
     */
    public SampledXYSeries(String name, int maxSize) {
        // Call super function to set name etc
        super(name, false, true);

        // Change backend vector to maxSize
        data = new Vector<>(maxSize);
        
        // Set internal parameters
        n = maxSize;
        // -1 means no skip has been computed yet; it is first set once the reservoir is full.
        skip = -1;
    }

    /**
     * Adds an iteam to the series and sends a {@link SeriesChangeEvent}
     * to all registered listeners.
     * This is the internal version of {@link #add}
     * that gives select control the user over notifying listeners.
     * By setting the notify flag to false,
     * a lengthy set of data can be added without the overhead 
     * of a {@link SeriesChangeEvent} for each point.  Typically,
     * a single, final notification should then be sent when the full set of
     * data has been added to this series.
     * 
     * @param item The new data item (<code>null</code> not permitted).
     * @param notify Notify listeners ?
     * @see #fireSeriesChanged()
     */
    public void add(XYDataItem item, boolean notify) {
        if (item == null) {
            throw new IllegalArgumentException("Null 'item' argument.");
        }

        // N counts every offered item, including skipped and rejected ones, and drives the
        // acceptance test.
        N++;

        // Until n items are stored every item is kept; after that a new item replaces a random
        // stored one when the skip runs out (skip == 0) or when random.nextInt(N) falls below
        // n.
        if (data.size() < n) {
            // If we have not enough items, simple add the new one
            data.add(item);
        } else {
            // Try to skip algorithm
            if (skip > 0) {
                // Items skipped this way are dropped without notifying listeners.
                --skip;
                return;
            }

            // Decide if we store the new item
            if (skip == 0 || (random.nextInt(N) < n)) {
                // Remove a random existing item
                data.remove(random.nextInt(n)); // TODO: Optimize!!!

                // Store the new item
                data.add(item);
            }

            // Calculate next skip
            skip = ReservoirSample.skipZ(random, n, N + 1);
        }

        if (notify) {
            fireSeriesChanged();
        }
    }
}
