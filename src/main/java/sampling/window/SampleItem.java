package sampling.window;

import data.type.Tuple;

import java.util.Comparator;

/**
 * Holds a tuple together with its timestamp and a random number (tag), so that
 * samples can be logically ordered according to their timestamp or tag.
 * 
 */
public class SampleItem {

    /**
     * Lazily created ordering on sample items by tag (random number), ties
     * broken by timestamp.
     */
    private static Comparator<SampleItem> labelComparator = null;

    /**
     * Lazily created ordering on sample items by timestamp, ties broken by
     * tag.
     */
    private static Comparator<SampleItem> timestampComparator = null;

    private double timestamp;

    private Tuple data;

    private double tag;

    /**
     * Data may be null; getData then returns null.
     */
    public SampleItem(double timestamp, Tuple data, double tag) {
        this.timestamp = timestamp;
        this.data = data;
        this.tag = tag;
    }

    /**
     * This constructor is used only when the data item is not to be stored.
     * 
     * @param timestamp
     * @param tag
     */
    public SampleItem(double timestamp, double tag) {
        this(timestamp, null, tag);
    }

    /**
     * @return the timestamp
     */
    public double getTimestamp() {
        return timestamp;
    }

    /**
     * @return the data
     */
    public Tuple getData() {
        return data;
    }

    /**
     * @return the tag
     */
    public double getTag() {
        return tag;
    }

    /**
     * Nullifies the data stored.
     */
    public void nullifyData() {
        // Timestamp and tag are kept, so both orderings of this item stay unchanged.
        data = null;
    }

    /**
     * Sets the timestamp of this sample item.
     * 
     * @param timestamp
     */
    public void setTimestamp(double timestamp) {
        // Changing the timestamp of an item held in a collection sorted by timestamp breaks that
        // collection's order.
        this.timestamp = timestamp;
    }

    /**
     * 
     * @return object implementing the comparator interface for SampleItem
     *         objects, ordering by timestamp
     */
    public static Comparator<SampleItem> getTimestampComparator() {
        // Lazily created on first use and shared by all callers afterwards.
        if (timestampComparator == null) {
            timestampComparator = new TimestampComparator();
        }
        return timestampComparator;
    }

    /**
     * 
     * @return object implementing the comparator interface for SampleItem
     *         objects, ordering by tag
     */
    public static Comparator<SampleItem> getTagComparator() {
        if (labelComparator == null) {
            labelComparator = new TagComparator();
        }
        return labelComparator;
    }

    private static class TimestampComparator implements Comparator<SampleItem> {
        @Override
        public int compare(SampleItem o1, SampleItem o2) {
            // Ties on timestamp are broken by tag, so two items compare equal only when both
            // timestamp and tag match. If a difference is NaN, that key counts as equal.
            double d = o1.getTimestamp() - o2.getTimestamp();
            if (d < 0.0d) {
                return -1;
            } else if (d > 0.0d) {
                return 1;
            }

            d = o1.getTag() - o2.getTag();
            if (d < 0.0d) {
                return -1;
            } else if (d > 0.0d) {
                return 1;
            }

            return 0;
        }
    }

    private static class TagComparator implements Comparator<SampleItem> {
        @Override
        public int compare(SampleItem o1, SampleItem o2) {
            // Ties on tag are broken by timestamp; as in TimestampComparator, only items equal on
            // both keys compare as 0.
            double d = o1.getTag() - o2.getTag();
            if (d < 0.0d) {
                return -1;
            } else if (d > 0.0d) {
                return 1;
            }

            d = o1.getTimestamp() - o2.getTimestamp();
            if (d < 0.0d) {
                return -1;
            } else if (d > 0.0d) {
                return 1;
            }

            return 0;
        }
    }
    
    @Override
    public String toString() {
        return timestamp + "@" + tag;
    }
}
