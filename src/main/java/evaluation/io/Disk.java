package evaluation.io;

/**
 * Entry operations read or write single entries; block operations take a data size. The getters
 * report sizes in bytes.
 */
public interface Disk {

    /**
     * Read a random entry from the disk.
     */
    public void read(int opNo);

    /**
     * Read the next entry from a disk.
     */
    public void read(int opNo, int summand);
    
    /**
     * Write a random entry on the disk.
     */
    public void write(int opNo);

    /**
     * Write a random entry on the disk.
     */
    public void write(int opNo, int summand);
    
    /**
     * Block-level counterparts of read and write, taking a data size.
     */
    void readBlock(int dataSize);

    void writeBlock(int dataSize);

    void writeBlock(int dataSize, int summand);

    /**
     * Returns the size of a disk sector in bytes.
     * @return the size of a disk sector in bytes.
     */
    public int getBlockSize();

    /**
     * Returns the size of entries on the disk in bytes.
     * @return The size of entries on the disk in bytes.
     */
    public int getEntrySize();

    /**
     * Return the number of entries of a disk sector.
     * @return The number of entries of a disk sector.
     */
    public int getEntriesPerBlock();

}
