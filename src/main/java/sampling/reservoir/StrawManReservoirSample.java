package sampling.reservoir;

import data.iterator.TupleIteratorMetaData;
import data.type.Tuple;
import data.type.TupleFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import math.random.MyRandom;

/**
 * Reservoir sample that also takes deletions. Inserts fill the sample directly only while nothing
 * has been removed. After that they go through the skip-based replacement below.
 */
public class StrawManReservoirSample extends AbstractReservoirSample {

  /**
   * When R contains less then targetSize tuples, skip = -1.
   * If skip = -1, then R.size() == <number of insertions> and <number of insertions> < targetSize,
   * as soon as <number of insertions> == targetSize skip may become 0 or greater than 0.
   * If skip = 0, then R.size() = R.length
   * If skip > 0, then R.size() = R.length
   */
  protected int skip = -1;
  
  /**
   * <code>noInserts</code> counts the total number of insert operations on
   * this sample (including replace operations). This is different from the
   * {@link #count} operation, which may be decremented by delete operations.
   */
  protected int noInserts = 0;

  /**
   * Create a new reservoir sample of target size <code>targetSize</code> with
   * given meta data and random generator <code>random</code>.
   * @param metadata
   * @param targetSize
   * @param random
   */
  public StrawManReservoirSample(TupleIteratorMetaData metadata, int targetSize,
      MyRandom random) {
    super(metadata, targetSize, random);
  }
  
  /**
   * Create a new reservoir sample of target size <code>targetSize</code> with
   * given meta data and default random generator.
   * @param metadata
   * @param targetSize
   */
  public StrawManReservoirSample(TupleIteratorMetaData metadata, int targetSize) {
    super(metadata, targetSize, MyRandom.getInstance());
  }

  /**
   * Create a new reservoir sample of target size <code>targetSize</code> with
   * no meta data and default random generator.
   * @param targetSize
   */
  public StrawManReservoirSample(int targetSize) {
    this(null, targetSize);
  }

  @Override
  public void add(Tuple tuple) {
    count++;
    noInserts++;
    // True only while every tuple added so far is still in the sample and it is not full. For
    // example, count 3 with size 2 after two adds.
    if (size() == count - 1 && size() < targetSize) {
      // R.size() < R.length ==> the term skip is meaningless (see above), we set it to -1
      sample.add(tuple);
      noModifications++;
      // Keeps noInserts equal to count through the fill phase, so later skip values start from the
      // real number of inserts.
      noInserts = count;
      skip = -1;
      return; // here we don't increment noRandom
    }
    if (skip > 0) {
      skip--;
    } else {
      if (skip == 0) {
        int index = random.nextInt(targetSize); // NICE we could reuse some "random" bits
        noRandom++;
        // Deletions can leave the sample below targetSize. An index past its end appends instead
        // of replacing, so the size grows back.
        if (index < sample.size()) {
          sample.set(index, tuple);
        } else {
          sample.add(tuple);
        }
        noModifications++;
      } else {
        // Here skip is -1. z equals targetSize with probability 1/(targetSize+1), and then the
        // tuple is dropped. With targetSize 2 it is kept with probability 2/3.
        int z = random.nextInt(targetSize + 1);
        noRandom++;
        if (z < targetSize) {
          sample.set(z, tuple);
          noModifications++;
        }
      }
      // Skip is recomputed after every decision, from the current sample size and the number of
      // the next insert.
      skip = skipR(sample.size(), noInserts + 1);
      noRandom++;
    }
  }

  @Override
  public void remove(Tuple tuple) {
    // XXX hmm.... skip should be set to -1, but this does not seem very nice either.
    boolean wasIn = sample.remove(tuple);
    if (wasIn) noModifications++;
    // count drops even if the tuple was not in the sample, and skip keeps its value.
    count--;
  }

  /**
   * Removes all elements from the sample.
   */
  @Override
  public void clear() {
    super.clear();
    noInserts = 0;
    skip = -1;
  }
  
  public static void main(String[] args) throws ClassNotFoundException,
      SQLException {

    int noOperations = 10; 
    int targetSize = 2;
    double deletePercentage = 0.5;
    
    Map<List<Tuple>, Integer> result = new HashMap<List<Tuple>, Integer>();
    
    List<Tuple> tuples = new ArrayList<Tuple>(noOperations);
    StrawManReservoirSample sample = new StrawManReservoirSample(targetSize);
    
    // The generator is reseeded with 0 each repetition, so every run gets the same insert/delete
    // sequence and only the sample's own choices can differ.
    for (int rep = 0; rep < 10000; rep++) { // NICE iterate over number of repititions on the command line
      Random random = new MyRandom(0); // --> should produce an inclusion probability of targetSize/noOperations
      sample.clear();
      tuples.clear();
      for (int i = 0; i < noOperations; i++) {
        // No deletes in the first targetSize+1 operations, so the sample fills first.
        if (i > targetSize && tuples.size() > 0
            && random.nextDouble() < deletePercentage) {
          Tuple tuple = tuples.remove(random.nextInt(tuples.size()));
          sample.remove(tuple);
        } else {
          Tuple tuple = TupleFactory.getFixedSchemaTuple(i);
          tuples.add(tuple);
          sample.add(tuple);
        }
      }
  
      ArrayList<Tuple> c = new ArrayList<Tuple>();
      for (Tuple t : sample.getSample()) {
        c.add(t);
      }
      // Sorting lets samples with equal contents share one key whatever their slot order.
      Collections.sort(c);
  
      Integer count = result.get(c);
      if (count == null) count = 1;
      else count++;
      result.put(c, count);
    }
    
    for (Map.Entry<List<Tuple>, Integer> e : result.entrySet()) {
      System.out.println(e.getKey() + " -> " + e.getValue());
    }
  }

}
