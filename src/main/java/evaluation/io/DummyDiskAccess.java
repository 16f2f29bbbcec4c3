package evaluation.io;

import evaluation.Timer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import math.random.MyRandom;

/**
 * This class can be used to measure disk access costs.
 */
public class DummyDiskAccess {

    /**
     * The file.
     */
    private RandomAccessFile file;

    /**
     * The number of entries.
     */
    private int noEntries;

    /**
     * The number of bytes per entry.
     */
    private int bytesPerEntry;

    /**
     * The cache.
     */
    private byte[] bytes;
    
    /**
     * A random number generator.
     */
    private MyRandom random;


    /**
     * Create a new DummyDiskAccess object.
     */
    public DummyDiskAccess(String filename, int noEntries, int bytesPerEntry)
    throws FileNotFoundException, IOException {
        // Create random access file
        file = new RandomAccessFile(filename, "rw");

        // Set disk values
        this.noEntries = noEntries;
        // The file is sized to noEntries * bytesPerEntry, computed as int, so the product must
        // stay below 2^31; main uses 8192 * 4096 = 33,554,432 bytes.
        this.bytesPerEntry = bytesPerEntry;
        
        // Reserve needed disk space
        file.setLength(noEntries * bytesPerEntry);

        // Allocate cache
        bytes = new byte[bytesPerEntry];

        // Create random number generator
        random = new MyRandom();
    }


    public void seekRandom() {
        try {
            // Offsets land on entry boundaries; the int arithmetic again requires the file size to
            // fit in an int.
            file.seek(random.nextInt(noEntries) * bytesPerEntry);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Read the next entry from the disk.
     */
    public void sequentialRead() {
        // Wraps to the first entry once the pointer reaches the end, so repeated reads cycle the
        // file: with 8192 entries, the read after entry 8191 starts at offset 0.
        try {
            // Check if end of file was reached
            if (file.getFilePointer() / bytesPerEntry >= noEntries) {
                file.seek(0);
            }

            // Read entry and increment file pointer
            file.read(bytes, 0, bytesPerEntry);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Read the next entries from a disk.
     * @param opNo The number of entries.
     */
    public void sequentialRead(int opNo) {
        for (int i = 0; i < opNo; ++i) {
            sequentialRead();
        }
    }

    /**
     * Write the next entry on the disk.
     */
    public void sequentialWrite() {
        // Writes the buffer as it stands: whatever was last read, or zeros before any read.
        try {
            // Check if end of file was reached
            if (file.getFilePointer() / bytesPerEntry >= noEntries) {
                file.seek(0);
            }

            // Write entry and increment file pointer
            file.write(bytes, 0, bytesPerEntry);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Write the next entries on the disk.
     * @param opNo The number of entries.
     */
    public void sequentialWrite(int opNo) {
        for (int i = 0; i < opNo; ++i) {
            sequentialWrite();
        }
    }

    /**
     * Read the next entry from a disk and write an entry to it.
     */
    public void sequentialReadWrite() {
        try {
            // Check if end of file was reached
            if (file.getFilePointer() / bytesPerEntry >= noEntries) {
                file.seek(0);
            }

            // Saved after the wrap check so the rewrite goes to the entry just read; the pointer
            // ends after that entry.
            long fp = file.getFilePointer();
            
            // Read entry and increment file pointer
            file.read(bytes, 0, bytesPerEntry);

            // Seek back start of entry
            file.seek(fp);
            
            // Write entry and increment file pointer
            file.write(bytes, 0, bytesPerEntry);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Read a random entry from the disk.
     */
    public void randomRead() {
        // The random offset is below the file end, so the wrap check in sequentialRead does
        // nothing here.
        seekRandom();
        sequentialRead();
    }

    public void randomRead(int n) {
        for (int i = 0; i < n; ++i) {
            seekRandom();
            sequentialRead();
        }
    }

    /**
     * Write a random entry on the disk.
     */
    public void randomWrite() {
        seekRandom();
        sequentialWrite();
    }

    public void randomWrite(int n) {
        for (int i = 0; i < n; ++i) {
            seekRandom();
            sequentialWrite();
        }
    }

    /**
     * Read and rewrite a random entry on the disk.
     */
    public void randomReadWrite() {
        seekRandom();
        sequentialReadWrite();
    }

    /**
     * Flush the data.
     */
    public void sync() {
        try {
            // Forces written data to the device, so timings with a sync after each write include
            // the flush.
            file.getFD().sync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Close the random access file and free resources.
     */
    public void close() throws IOException {
        // file is nulled, so any further call fails with a NullPointerException; the object can't
        // be reused.
        file.close();
        file = null;
    }

    /**
     * Test method.
     */
    public static void main(String[] args) 
    throws FileNotFoundException, IOException {
        // Initialization
        int noEntries = 8192;
        // 8192 entries of 4096 bytes: a 32 MiB file.
        int bytesPerEntry = 2048*2;
        DummyDiskAccess myArray = new DummyDiskAccess(
                "/tmp/myarray", noEntries, bytesPerEntry);
        
        Timer timer = new Timer();

        /**
         * Sequential read, sequential write, random read, random write, 
         * random read/write.
         */

        // Sequential read
        System.out.print("Sequential read: ");
        // start() clears the previous total, so each phase reports its own time.
        timer.start();
        for (int i = 0; i < noEntries; ++i) {
            myArray.sequentialRead();
        }
        timer.stop();
        System.out.println(timer);


        // Sequential write
        System.out.print("Sequential write: ");
        // The reads left the pointer at the end, so this pass wraps and rewrites from entry 0.
        timer.start();
        for (int i = 0; i < noEntries; ++i) {
            myArray.sequentialWrite();
            myArray.sync();
        }
        timer.stop();
        System.out.println(timer);


        // Sequential read/write
        System.out.print("Sequential read/write: ");
        timer.start();
        for (int i = 0; i < noEntries; ++i) {
            myArray.sequentialReadWrite();
            myArray.sync();
        }
        timer.stop();
        System.out.println(timer);


        // Random read
        System.out.print("Random read: ");
        // Reads write nothing, so no sync is needed here.
        timer.start();
        for (int i = 0; i < noEntries; ++i) {
            myArray.randomRead();
        }
        timer.stop();
        System.out.println(timer);


        // Random write
        System.out.print("Random write: ");
        timer.start();
        for (int i = 0; i < noEntries; ++i) {
            myArray.randomWrite();
            myArray.sync();
        }
        timer.stop();
        System.out.println(timer);

        
        // Random read/write
        System.out.print("Random read/write: ");
        timer.start();
        for (int i = 0; i < noEntries; ++i) {
            myArray.randomReadWrite();
            myArray.sync();
        }
        timer.stop();
        System.out.println(timer);


        // Close the file
        myArray.close();
    }
}
