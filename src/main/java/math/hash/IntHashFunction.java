package math.hash;

/**
 * This interface describes all integer hash functions
 */
public interface IntHashFunction {

    /**
     * Each hashing function can hash Strings or integers
     *
     * @param value
     * @return the hash value
     */
    public int hash(int value);

    /**
     * Object counterpart of hash(int), for keys that are not plain ints.
     */
    public int hash(Object obj);

    /**
     * Get the range value of the hash funciton
     *
     * @return the largest number which can be returned by the hash funciton
     */
    public int getRange();
}
