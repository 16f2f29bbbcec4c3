/*
 * Counts block reads and writes, split into sequential and random, without touching any storage.
 * Entry indices map to blocks by integer division, and each access is compared with the last block
 * touched, which is shared by reads and writes. A block counts as sequential when it lies fewer
 * than WHAT_IS_SEQUENTIAL blocks ahead of that last block. Touching the same block again is not
 * counted, except that writing a block that was last only read counts one write. Range methods
 * loop over single indices, so their totals come from these per-index rules.
 */
package evaluation.io;

/**
 * Class used to measure number of blocks that are sequentially or randomly read or written.
 */
public class VirtualDisk implements Disk {

  private int entriesPerBlock;

  /**
   * Starting at -1 makes a first access to block 0, 1 or 2 count as sequential.
   */
  private int lastBlock = -1;
  /**
   * Tells whether the last touch of lastBlock was a write, so that a read-then-write costs one
   * write but repeated writes cost nothing.
   */
  private boolean lastBlockWritten = false;

  private int blocksReadSeq;
  private int blocksReadRnd;
  private int blocksWrittenSeq;
  private int blocksWrittenRnd;

  private boolean verbose = false;

  private int minIndex;

  /**
   * Reads count as sequential for lastBlock < b < lastBlock + 4, that is, up to three blocks
   * ahead.
   */
  private int WHAT_IS_SEQUENTIAL = 4;

  public VirtualDisk(int blockSize) {
    this(blockSize, 0);
  }

  public VirtualDisk(int entriesPerBlock, int minIndex) {
    this.entriesPerBlock = entriesPerBlock;
    this.minIndex = minIndex;
  }

  /**
   * Only the counters and block granularity are copied. minIndex, lastBlock and verbose take their
   * defaults, which suits a snapshot to pass to substract.
   */
  public VirtualDisk(VirtualDisk other) {
    this.entriesPerBlock = other.getEntriesPerBlock();
    this.blocksReadSeq = other.getBlocksReadSeq();
    this.blocksReadRnd = other.getBlocksReadRnd();
    this.blocksWrittenSeq = other.getBlocksWrittenSeq();
    this.blocksWrittenRnd = other.getBlocksWrittenRnd();
  }

  public VirtualDisk() {
    this(32 * 1024);
  }

  @Override
  public void read(int index) {
    if (index < minIndex) {
      return;
    }
    // With 4 entries per block, index 9 maps to block 2.
    readBlock(index / entriesPerBlock);
  }

  @Override
  public void read(int fromIndex, int toIndex) {

    if (verbose) {
      System.out.println("read      : " + fromIndex + "-" + toIndex);
    }

    for (int i = fromIndex; i < toIndex; i++) {
      read(i);
    }
  }

  @Override
  public void write(int index) {
    if (index < minIndex) {
      return;
    }
    int blockIndex = index / entriesPerBlock;
    // Writing entry 10 right after reading entry 9 (both in block 2) lands here and counts one
    // sequential write with no extra read.
    if (blockIndex != lastBlock || !lastBlockWritten) {
      if (blockIndex == lastBlock) {
        blocksWrittenSeq++;
      } else if (blockIndex > lastBlock && blockIndex < lastBlock + WHAT_IS_SEQUENTIAL) {


        // blocks that were read and written to sequentially do get written to all at once.
        if (entriesPerBlock > 1) {
          // Multi-entry blocks also count a read here, while single-entry blocks are wholly
          // replaced and count only the write.
          blocksReadSeq++;          
        }
        blocksWrittenSeq++;
      } else {

        // assumes relevant blocks are read before being written too.
        if (entriesPerBlock > 1) {
          // A jump with multi-entry blocks counts as one random read plus one sequential write of
          // the same block.
          blocksReadRnd++;
          blocksWrittenSeq++;          
        } else {
          blocksWrittenRnd++;
        }
      }
      lastBlock = blockIndex;
      lastBlockWritten = true;
    }
  }

  @Override
  public void write(int fromIndex, int toIndex) {
    // this assumes block is not kept lying around, i.e. read/written to within the read/write call.
    if (verbose) {
      System.out.println("write     : " + fromIndex + "-" + toIndex);
    }
    // With 4 entries per block and lastBlock -1, writing 0..9 touches blocks 0, 1 and 2, giving
    // three sequential reads and three sequential writes.
    for (int i = fromIndex; i < toIndex; i++) {
      write(i);
    }
  }

  @Override
  public void readBlock(int blockIndex) {

    // Here a block is skipped only when all of it lies below minIndex. With 4 entries per block
    // and minIndex 10, block 1 is skipped but block 2 (entries 8..11) counts.
    if ((blockIndex + 1) * entriesPerBlock < minIndex) {
      return;
    }

    // This also swallows a read of a block that was just written, and it marks the block as
    // read-only-so-far.
    if (blockIndex != lastBlock) {
      if (blockIndex > lastBlock && blockIndex < lastBlock + WHAT_IS_SEQUENTIAL) {
        blocksReadSeq++;
      } else {
        blocksReadRnd++;
      }
      lastBlock = blockIndex;
      lastBlockWritten = false;
    }
  }

  @Override
  public void writeBlock(int blockIndex) {

    if ((blockIndex + 1) * entriesPerBlock < minIndex) {
      return;
    }
    if (blockIndex != lastBlock || !lastBlockWritten) {
      // Unlike reads, the same block after a read counts as a sequential write because of >=.
      if (blockIndex >= lastBlock && blockIndex < lastBlock + WHAT_IS_SEQUENTIAL) {
        blocksWrittenSeq++;
      } else {
        blocksWrittenRnd++;
      }

      lastBlock = blockIndex;
      lastBlockWritten = true;
    }
  }

  @Override
  public int getBlockSize() {
    // No byte sizes exist here, so both size getters return -1.
    return -1;
  }

  @Override
  public int getEntrySize() {
    return -1;
  }

  @Override
  public int getEntriesPerBlock() {
    return entriesPerBlock;
  }

  public int getBlocksReadSeq() {
    return blocksReadSeq;
  }

  public int getBlocksReadRnd() {
    return blocksReadRnd;
  }

  public int getBlocksWrittenSeq() {
    return blocksWrittenSeq;
  }

  public void setBlocksWrittenSeq(int blocksWrittenSeq) {
    this.blocksWrittenSeq = blocksWrittenSeq;
  }

  public int getBlocksWrittenRnd() {
    return blocksWrittenRnd;
  }

  /**
   * Substract the other virtual disk.
   * @param other: The other VirtualDisk
   */

  public void substract(VirtualDisk other) {

    // Counts at different block granularities cannot be combined.
    if (this.entriesPerBlock != other.getEntriesPerBlock()) {
      throw new IllegalArgumentException();
    }

    this.blocksReadSeq -= other.getBlocksReadSeq();
    // Each difference is clamped at zero, so 5 minus 7 becomes 0. lastBlock is left untouched.
    this.blocksReadSeq = Math.max(0, blocksReadSeq);

    this.blocksReadRnd -= other.getBlocksReadRnd();
    this.blocksReadRnd = Math.max(0, blocksReadRnd);

    this.blocksWrittenSeq -= other.getBlocksWrittenSeq();
    this.blocksWrittenSeq = Math.max(0, blocksWrittenSeq);

    this.blocksWrittenRnd -= other.getBlocksWrittenRnd();
    this.blocksWrittenRnd = Math.max(0, blocksWrittenRnd);

  }

  @Override
  public void writeBlock(int fromBlockIndex, int toBlockIndex) {
    if (verbose) {
      System.out.println("writeBlock: " + fromBlockIndex + "-" + toBlockIndex);
    }
    for (int i = fromBlockIndex; i < toBlockIndex; i++) {
      writeBlock(i);
    }
  }
}
