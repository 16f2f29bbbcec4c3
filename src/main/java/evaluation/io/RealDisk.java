/*
 * Simulates entry- and block-level disk traffic on a real file through a RandomAccessFile and
 * measures how long it takes, keeping read and write time on separate timers. Every transfer goes
 * through one shared scratch buffer, so the file's contents only matter where writes read data
 * back before rewriting it. Each write bumps the first buffer byte so the bytes sent differ from
 * call to call. Indices below minIndex are skipped. When setSync(true) is on, each write call ends
 * with a device sync.
 */
package evaluation.io;

import evaluation.Timer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * An entry in a RealDisk is a fixed-size byte array.
 */
public class RealDisk implements Disk {

  /**
   * Stays null if opening fails, because the constructor only prints the exception, and after
   * close() it is null as well.
   */
  private RandomAccessFile file;

  private int entrySize;
  /**
   * Entries with an index below this, and blocks whose first entry lies below it, are skipped
   * without being timed.
   */
  private int minIndex;

  private byte[] bytes;

  private int blockSize;

  /**
   * When true, each write call ends with sync(); a range write syncs once, not once per block.
   */
  private boolean flush = false;

  /**
   * These run only around actual transfers and accumulate across calls until resetCounters().
   */
  private Timer timerRead;
  private Timer timerWrite;

  public RealDisk(String filename, int bytesPerEntry, int blockSize, int minIndex, int initialSize) {
    try {
      this.file = new RandomAccessFile(filename, "rw");
      // Pre-sizing the file, for example 1000 entries of 16 bytes, makes it 16000 bytes long so
      // later seeks land inside it.
      if (initialSize > 0) {
        file.setLength(initialSize * bytesPerEntry);
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    this.entrySize = bytesPerEntry;
    this.minIndex = minIndex;
    this.blockSize = blockSize;
    // One scratch buffer is shared by every call. Its contents carry no meaning, so it only needs
    // to hold the largest single transfer, up to blockSize entries of bytesPerEntry bytes each.
    this.bytes = new byte[blockSize * bytesPerEntry];
    timerRead = new Timer();
    timerWrite = new Timer();
  }

  public RealDisk(String filename, int bytesPerEntry, int blockSize, int minIndex) {
    this(filename, bytesPerEntry, blockSize, minIndex, 0);
  }

  public RealDisk(String filename, int bytesPerEntry, int blockSize) {
    this(filename, bytesPerEntry, blockSize, 0);
  }

  @Override
  public void read(int index) {
    if (index < minIndex) {
      return;
    }
    timerRead.resume();
    try {
      // An entry's byte offset is index * entrySize, not shifted by minIndex.
      file.seek(index * entrySize);
      // The data is discarded, since only the cost of the transfer is measured.
      file.read(bytes, 0, entrySize);
    } catch (IOException e) {
      e.printStackTrace();
    }
    timerRead.stop();
  }

  @Override
  public void read(int fromIndex, int toIndex) {

    // For example, minIndex 10 and range 4..20 becomes 10..20, and an empty or inverted range
    // returns untimed.
    fromIndex = Math.max(fromIndex, minIndex);

    if (fromIndex >= toIndex) {
      return;
    }

    timerRead.resume();

    try {

      // This is the first block boundary strictly above fromIndex. With blockSize 8, 13 gives 16,
      // and an aligned 16 gives 24, so an aligned start reads a whole block here.
      int tempIndex = fromIndex + this.blockSize - fromIndex % this.blockSize;
      file.seek(fromIndex * entrySize);

      // read up to the next blockNo
      if (tempIndex > fromIndex) {
        file.read(bytes, 0, (tempIndex - fromIndex) * entrySize);
      }

      // With blockSize 8 and range 13..40, the head covers 13..16, this loop reads at 16 and 24
      // and stops at 32, and the tail reads 32..40.
      for (fromIndex = tempIndex; fromIndex + this.blockSize < toIndex; fromIndex += this.blockSize) {
        file.read(bytes, 0, this.blockSize);
      }

      // read the last block
      if (fromIndex < toIndex) {
        file.read(bytes, 0, (toIndex - fromIndex) * entrySize);
      }

    } catch (IOException e) {
      e.printStackTrace();
    }

    timerRead.stop();
  }

  @Override
  public void write(int index) {
    if (index < minIndex) {
      return;
    }
    timerWrite.resume();
    try {
      // Read-modify-write of one entry, with a second seek because the read moved the file pointer
      // past the entry.
      file.seek(index * entrySize);
      file.read(bytes, 0, entrySize);
      bytes[0]++;
      file.seek(index * entrySize);
      file.write(bytes, 0, entrySize);
    } catch (IOException e) {
      e.printStackTrace();
    }
    if (flush) {
      sync();
    }
    timerWrite.stop();
  }

  @Override
  public void write(int fromIndex, int toIndex) {

    fromIndex = Math.max(fromIndex, minIndex);

    if (fromIndex >= toIndex) {
      return;
    }

    timerWrite.resume();

    try {

      int tempIndex = fromIndex + this.blockSize - fromIndex % this.blockSize;

      // The nested read calls also run timerRead, so their time counts on both timers and adds up
      // twice in getElapsedTime.
      bytes[0]++;

      if (tempIndex > fromIndex) {
        this.read(fromIndex, tempIndex);
        // The nested read moved the file pointer, so the head is rewritten from its own start.
        file.seek(fromIndex * this.entrySize);
        file.write(bytes, 0, (tempIndex - fromIndex) * this.entrySize);
      } else {
        file.seek(fromIndex * this.entrySize);
      }

      // Whole middle blocks are overwritten without reading first, since every byte in them is
      // replaced.
      for (fromIndex = tempIndex; fromIndex + this.blockSize < toIndex; fromIndex += this.blockSize) {
        bytes[0]++;
        file.write(bytes, 0, this.blockSize);
      }

      // read the last block before overwriting
      if (fromIndex < toIndex) {
        this.read(fromIndex, toIndex);
        file.seek(fromIndex * this.entrySize);
        file.write(bytes, 0, (toIndex - fromIndex) * this.entrySize);
      }

    } catch (IOException e) {
      e.printStackTrace();
    }

    if (flush) {
      sync();
    }

    timerWrite.stop();

  }

  @Override
  public void readBlock(int blockIndex) {
    // With 4 entries per block and minIndex 10, block 2 starts at entry 8 and is skipped, while
    // block 3 at entry 12 is read.
    if (blockIndex * getEntriesPerBlock() < minIndex) {
      return;
    }
    timerRead.resume();

    try {
      // Here the offset is counted in bytes as blockIndex * blockSize, unlike the entry-based
      // offsets above.
      file.seek(blockIndex * blockSize);
      file.read(bytes, 0, this.blockSize);
    } catch (IOException e) {
      e.printStackTrace();
    }
    timerRead.stop();
  }

  public void readBlock(int fromBlockIndex, int toBlockIndex) {
    for (int i = fromBlockIndex; i < toBlockIndex; i++) {
      this.readBlock(i);
    }
  }

  @Override
  public void writeBlock(int blockIndex) {
    if (blockIndex * getEntriesPerBlock() < minIndex) {
      return;
    }

    // just overwrite old block
    bytes[0]++;

    timerWrite.resume();
    try {
      file.seek(blockIndex * blockSize);
      file.write(bytes, 0, this.blockSize);
    } catch (IOException e) {
      e.printStackTrace();
    }
    if (flush) {
      sync();
    }
    timerWrite.stop();
  }

  @Override
  public void writeBlock(int fromBlockIndex, int toBlockIndex) {

    // There is no minIndex check here: one seek, then consecutive blocks are written back to back.
    if (toBlockIndex <= fromBlockIndex) {
      return;
    }

    timerWrite.resume();

    try {

      file.seek(fromBlockIndex * this.getBlockSize());
      for (int i = fromBlockIndex; i < toBlockIndex; i++) {
        bytes[0]++;
        file.write(bytes, 0, this.getBlockSize());
      }

    } catch (IOException e) {
      e.printStackTrace();
    }

    if (flush) {
      sync();
    }

    timerWrite.stop();
  }

  @Override
  public int getBlockSize() {
    return blockSize;
  }

  @Override
  public int getEntrySize() {
    return entrySize;
  }

  @Override
  public int getEntriesPerBlock() {
    // Integer division, so 4096 / 16 gives 256 and any remainder is dropped.
    return this.blockSize / this.entrySize;
  }

  public long getElapsedTime() {
    return timerRead.getElapsedTime() + timerWrite.getElapsedTime();
  }

  public long getElapsedReadTime() {
    return timerRead.getElapsedTime();
  }

  public long getElapsedWriteTime() {
    return timerWrite.getElapsedTime();
  }

  public void sync() {
    try {
      // Forces buffered writes for this descriptor onto the storage device.
      file.getFD().sync();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public void close() {
    try {
      file.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    // No I/O method may run after this, since they all use file.
    file = null;
  }

  public void setSync(boolean sync) {
    this.flush = sync;
  }

  /**
   * Only the timers are cleared; the file and its contents stay as they are.
   */
  public void resetCounters() {
    timerRead.reset();
    timerWrite.reset();
  }

}
