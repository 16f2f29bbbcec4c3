package sampling.window;

import data.functions.NumericFunction;
import data.type.Tuple;

import exceptions.NotImplementedException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import math.functions.MonadicFunction;
import math.random.MyRandom;
import math.rootfinders.Brent;

import sampling.AbstractSampleImpl;

/**
 * This class implements sampling without replacement over sliding windows,
 * based on a random tagging scheme (priority sampling).
 * 
 */
public class PrioritySampleWOR extends AbstractSampleImpl implements
        WindowSample {

    /**
     * Target sample size: the sample is formed by at most this many candidates, those with the
     * smallest tags.
     */
    private int k;

    private NumericFunction timestampFunction;

    private double windowWidth;

    private MyRandom random;

    /**
     * The current reference time, i.e. the latest timestamp the sample has
     * been advanced to.
     */
    private double now;

    /**
     * The data structure storing the candidate items for the sample.
     */
    private DataStructure candidates;

    /**
     * Contains the recent candidate items that are followed by fewer than k
     * items with a smaller tag.
     */
    List<SampleItem> recentSmallerItems;

    /**
     * Contains the number of later items with smaller tag following the items
     * in recentSmallerItems.
     */
    List<Integer> recentSmallerCounts;

    /**
     * The reference time starts at negative infinity, so the first timestamp of any value is
     * accepted.
     */
    public PrioritySampleWOR(int k, NumericFunction timestampFunction,
            double width, MyRandom random) {
        this.k = k;
        this.timestampFunction = timestampFunction;
        this.windowWidth = width;
        this.random = random;
        this.now = Double.NEGATIVE_INFINITY;
        candidates = new DataStructure();
        recentSmallerItems = new LinkedList<SampleItem>();
        recentSmallerCounts = new LinkedList<Integer>();
    }

    /**
     * The random generator used is the singleton instance of "MyRandom".
     * 
     * @param k
     * @param timestampFunction
     * @param width
     */
    public PrioritySampleWOR(int k, NumericFunction timestampFunction,
            double width) {
        // Each tag is drawn with random.nextDouble().
        this(k, timestampFunction, width, MyRandom.getInstance());
    }

    /* (non-Javadoc)
     * @see sampling.Sample#add(data.type.Tuple)
     */
    @Override
    public void add(Tuple t) {
        double timestamp = timestampFunction.compute(t);
        // Advancing first throws on a decreasing timestamp before any state changes, and expires
        // old candidates before the new item is counted against them.
        advanceTime(timestamp);
        double tag = random.nextDouble();

        // The random tag is the item's priority: the sample is formed by the candidates that come
        // first in tag order.
        SampleItem e = new SampleItem(timestamp, t, tag);
        candidates.add(e);

        // The two lists are parallel: the i-th count belongs to the i-th item, so every removal is
        // done on both iterators.
        ListIterator<SampleItem> items = recentSmallerItems.listIterator();
        ListIterator<Integer> counts = recentSmallerCounts.listIterator();

        while (items.hasNext()) {
            SampleItem item1 = items.next();
            int count = counts.next().intValue();
            // Same cutoff as in advanceTime: an item at exactly now - windowWidth is already
            // outside the window.
            if (item1.getTimestamp() <= now - windowWidth) {
                items.remove();
                counts.remove();
                continue;
            }
            // count < k, otherwise item1 is not present in recentSmallerItems

            if (tag < item1.getTag()) {
                // After this item, item1 has k later items with smaller tags. Timestamps never
                // decrease, so every window holding item1 also holds those k items, and item1 can
                // never be in the sample again.
                if (count == k - 1) {
                    // item1 is not needed anymore!
                    items.remove();
                    counts.remove();
                    candidates.remove(item1);
                } else {
                    counts.set(count + 1);
                }
            }
        }

        // Appending keeps both lists in arrival order, so the new item starts with no smaller
        // successors.
        recentSmallerItems.add(e);
        recentSmallerCounts.add(0);
    }

    /* (non-Javadoc)
     * @see sampling.window.WindowSample#advanceTime(double)
     */
    @Override
    public void advanceTime(double ts) {
        // Equal timestamps are allowed; only going back in time is rejected.
        if (ts < now) {
            throw new IllegalArgumentException(
                    "timestamps must be non-decreasing");
        }

        now = ts;
        candidates.expire(now - windowWidth);
    }

    @SuppressWarnings("unused")
	private void pruneNaive() {
        DataStructure retained = new DataStructure();
        DataStructure tempCandidates = new DataStructure();
        tempCandidates.addAll(candidates.byTimestamp());

        DataStructure tempItems = new DataStructure(k);
        tempItems.addAll(candidates.byTimestamp());

        for (int i = 0; i < tempItems.size(); i++) {
            tempCandidates.removeSmallest();
        }
        retained.addAll(tempItems.byTag());

        while (tempItems.size() == k && tempCandidates.size() > 0) {
            double ts = tempItems.byTimestamp().first().getTimestamp();
            tempItems.expire(ts);
            tempCandidates.expire(ts);
            while (tempItems.size() < k && tempCandidates.size() > 0) {
                SampleItem e = tempCandidates.removeSmallest();
                tempItems.add(e);
                retained.add(e);
            }
        }
        candidates = retained;
    }

    /* (non-Javadoc)
     * @see sampling.Sample#clear()
     */
    @Override
    public void clear() {
        // Resetting to negative infinity lets a new stream start at any timestamp.
        now = Double.NEGATIVE_INFINITY;
        candidates.clear();
        recentSmallerItems = new LinkedList<SampleItem>();
        recentSmallerCounts = new LinkedList<Integer>();
    }

    /* (non-Javadoc)
     * @see sampling.Sample#size()
     */
    @Override
    public int size() {
        // The candidate set may hold more than "k" items, but at most "k" of
        // them form the sample.
        return Math.min(candidates.size(), k);
    }

    /* (non-Javadoc)
     * @see sampling.Sample#getSample()
     */
    @Override
    public Collection<Tuple> getSample() {
        // Holds at most k tuples, fewer when there are fewer candidates.
        List<Tuple> result = new ArrayList<Tuple>(size());
        for (SampleItem e : candidates.byTag()) {
            result.add(e.getData());
            if (result.size() == k) {
                break;
            }
        }
        return result;
    }

    @Override
    public void print() {
        throw new NotImplementedException();
    }

    /**
     * 
     * @return the number of candidates stored, which equals the actual amount
     *         of memory occupied by this instance.
     */
    public int grossSize() {
        return candidates.size();
    }

    /**
     * Given the maximum sample size "k", this function returns the expected
     * number of candidates, computed as k * (ln N - ln k + 1).
     * 
     * @param k
     *            the target sample size
     * @param N
     *            the maximum number of item in one window
     * @return the expected number of stored items at any time
     */
    public static double getExpectedSize(int k, int N) {
        // Example: k = 10, N = 1000 gives 10 * (6.908 - 2.303 + 1), about 56 candidates.
        return k * (Math.log(N) - Math.log(k) + 1);
    }

    /**
     * Given a fixed amount of total available memory (given as parameter
     * total), this function returns the sample size k whose expected space
     * equals the total space.
     * 
     * This function uses Brent's method on the interval [1, N] to find a value
     * k such that expectedSpace - total is 0.
     * 
     * @param total
     *            the total available memory (in bytes)
     * @param bytesPerItem
     *            the number of bytes used to store one data (tuple) item
     * @param bytesPerPriority
     *            the number of byte used to store one priority value
     * @param N
     *            the maximum number of item in one window
     * 
     * @return the sample size k
     */
    public static double getExpectedSpaceK(final int total,
            final int bytesPerItem, final int bytesPerPriority, final int N) {
        // On [1, N] the expected size grows with x, from ln N + 1 at x = 1 to N at x = N. A sign
        // change, and so a root, exists only when total lies between those sizes times the bytes
        // per item. The result is a real number, not rounded to an integer.
        return Brent.brent(1, N, new MonadicFunction() {
            @Override
            public double f(double x) {
                double expectedSize = x * (Math.log(N) - Math.log(x) + 1);
                double expectedSpace = expectedSize
                        * (bytesPerItem + bytesPerPriority);
                return expectedSpace - total;
            }
        });
    }
}
