/*
 * Runs command-line experiments that push synthetic streams of tuple insertions and deletions into
 * sampling synopses and print tab-separated results to standard output. runTest maps a test number
 * to one experiment. Each experiment first prints a header of its settings on lines starting with
 * '#', then updates a population and one or more samples in lockstep, so that every tuple removed
 * from the population is also removed from each sample. Deletions choose a uniformly random
 * position and move the last element into it before dropping the tail. The shared random generator
 * decides each operation and also feeds the Bernoulli sample and the normal value source.
 */
package sampling.reservoir.evaluation;

import cern.jet.random.Normal;

import data.functions.ColumnValueFunction;
import data.functions.NumericFunction;
import data.type.DoubleValue;
import data.type.IntegerValue;
import data.type.Tuple;
import data.type.TupleFactory;

import evaluation.Timer;
import evaluation.tui.EvaluationTUI;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import math.random.MyRandom;

import sampling.bernoulli.BernoulliSample;
import sampling.reservoir.AbstractReservoirSample;
import sampling.reservoir.RandomPairingSample;
import sampling.reservoir.Reservoir;
import sampling.reservoir.ReservoirSample;
import sampling.reservoir.StrawManReservoirSample;

import sandbox.DV;

/**
 * Evaluations of reservoir, random pairing and Bernoulli samples under insertions and deletions.
 */
public class Vldb06Evaluation extends EvaluationTUI {

  /**
   * Column separator for the result lines of tests 5 and 10; the other tests write a literal tab.
   */
  private final String DEL = "\t";

  /**
   * One generator shared by all tests, so tests run one after another in the same process continue
   * a single random stream.
   */
  private MyRandom random;

  /**
   * Initializes this object.
   */
  public Vldb06Evaluation() {
    // Passes 14 to the base class; runTest maps only 2, 5, 10, 11, 12 and 13 to experiments.
    super(14);
    random = new MyRandom();
  }

  /*
   * (non-Javadoc)
   * 
   * @see evaluation.tui.EvaluationTUI#runTest(int)
   */
  @Override
  public void runTest(int testNo) {
    // Any test number without a case below returns without printing anything.
    switch (testNo) {
    case 2:
      evaluateSizeProgression();
      break;
    case 5:
      evaluatePerformance();
      break;
    case 10:
      evaluatePerformanceSize();
      break;
    case 11:
      evaluateDataSetSize();
      break;
    case 12:
      evaluateBernoulli();
      break;
    case 13:
      evaluateDistinct();
      break;
    }
  }

  /**
   * Prints how the size of a straw man reservoir sample develops under a mix of insertions and
   * deletions.
   */
  public void evaluateSizeProgression() {

    // configuration
    final int targetSize = 100000;
    final int noOperations = 50000000;
    // The first startAfter operations are insertions only, so deletions begin on a population of
    // 1,000,000 tuples, well above targetSize.
    final int startAfter = 1000000;

    // print header
    System.out.println("# (Test 2) Vldb06Evaluation.evaluateSizeProgression()");
    System.out.println("#");

    System.out.println("# targetSize    = " + targetSize);
    System.out.println("# noOperations  = " + noOperations);
    System.out.println("# startAfter    = " + startAfter);
    System.out.println("#");

    System.out.println("# OP \tPOPSIZE\tSTRAWMAN");

    // Initial capacity is targetSize + startAfter, and the Vector grows by 10000 slots at a time.
    List<Tuple> population = new Vector<Tuple>(targetSize + startAfter,
        10000);
    AbstractReservoirSample rs = new StrawManReservoirSample(targetSize);

    // initial state
    System.out.println("0\t" + population.size() + "\t" + "0");

    // progression
    for (int i = 0; i < noOperations; i++) {

      // Once past the warm-up, each operation is a deletion with probability 1/3, giving one
      // deletion per two insertions on average. The population therefore grows by about one tuple
      // per three operations.
      if (i >= startAfter && population.size() > 0 && random.nextInt(3) == 0) {

        // remove tuple
        int index = random.nextInt(population.size());
        // set returns the tuple that was at index, which is the victim, and puts the last tuple in
        // its place, so the following tail removal costs constant time. When index is the last
        // position, the tuple is written onto itself and then dropped, which still removes it.
        Tuple t = population.set(index, population.get(population.size() - 1));
        population.remove(population.size() - 1);

        rs.remove(t);
      } else {

        // add tuple
        Tuple t = TupleFactory.getFixedSchemaTuple(i);
        // The operation counter is the tuple key, so no two inserted tuples are built from the
        // same key.
        population.add(t);

        rs.add(t);
      }

      // Prints after every 10000th operation, after the final one, and after the first operation
      // to show the state after a single insertion.
      if ((i + 1) % 10000 == 0 || i + 1 == noOperations || i == 0) {
        System.out.println((i + 1) + "\t" + population.size() + "\t"
            + rs.size());
      }
    }
  }

  /**
   * Measures the performance of the straw man reservoir sample. The focus is on the variation of
   * the deletion percentage.
   */
  private void evaluatePerformance() {

    // configuration
    final int targetSize = 100000;
    // minSize and qratio are only printed in the header and play no part in the run.
    final int minSize = 80000; // not needed here
    final int noOperations = 10000000;
    final int startAfter = 200000;
    // Deletions per insertion. Each value is turned into a deletion probability p = r / (r + 1);
    // for example 0.5 gives 1/3 and 1.0 gives 1/2.
    final double[] dirs = { 0.00, 0.01, 0.05, 0.1, 0.2, 0.3, 0.4, 0.5, 0.6,
        0.7, 0.8, 0.9, 0.95, 0.99, 1.0 };
    final int repetitions = 300;
    final double qratio = 0.8;

    // print header
    System.out
        .println("# (Test 5) Vldb06Evaluation.evaluatePerformance()");
    System.out.println("#");
    System.out.println("# targetSize    = " + targetSize);
    System.out.println("# noOperations  = " + noOperations);
    System.out.println("# startAfter    = " + startAfter);
    System.out.println("# repetitions   = " + repetitions);

    System.out.print("# dirs          = ");
    for (double deletesPerInsert : dirs)
      System.out.print(deletesPerInsert + " ");
    System.out.println();

    System.out.println("# minSize       = " + minSize);
    System.out.println("# qratio        = " + qratio);
    System.out.println("#");

    System.out
        .println("# ALGORITHM \tDELPERINS\tNOSAMPLE\tNOPOP\tNORANDOM\tAVGSIZE\tAVGMISS");

    // Every repetition runs all ratios again, each with a new sample, population and timer.
    for (int rep = 0; rep < repetitions; rep++) {
      for (double deletesPerInsert : dirs) {

        // init
        double probDelete = deletesPerInsert / (deletesPerInsert + 1);

        StrawManReservoirSample rs = new StrawManReservoirSample(null,
            targetSize);
        Timer timer = new Timer();
        timer.start();

        long sizeRs = 0, missRs = 0;

        // Capacity estimate for the population. For r = 0.2 it is 8,000,000; for r = 1.0 it is 0,
        // so targetSize is used instead.
        List<Tuple> population = new ArrayList<Tuple>(Math.max(
            (int) (noOperations * (1 - deletesPerInsert)), targetSize));

        // execute operations
        for (int i = 0; i < noOperations; i++) {

          // Deletions start only after the insert-only warm-up, and only while the population is
          // not empty.
          if (i >= startAfter && population.size() > 0
              && random.nextDouble() < probDelete) {

            // remove tuple
            int index = random.nextInt(population.size());
            Tuple t = population.set(index, population.get(population.size() - 1));
            population.remove(population.size() - 1);

            // remove tuple from sample
            rs.remove(t);
          } else {

            // add tuple
            Tuple t = TupleFactory.getFixedSchemaTuple(i);
            population.add(t);

            // add tuple to sample
            rs.add(t);
          }

          // safe statistics
          int maxSize = Math.min(targetSize, population.size());
          // maxSize is the largest sample the population allows. missRs adds up how far the sample
          // falls short of it, and both sums are later divided by noOperations, warm-up included.
          sizeRs += rs.size();
          missRs += maxSize - rs.size();
        }

        // stop timers
        System.out.println("STRAWMAN" + DEL + deletesPerInsert + DEL
            + rs.getNoModifications() + DEL + rs.getNoPopulationAccesses()
            + DEL + rs.getNoRandom() + DEL + ((double) sizeRs)
            / noOperations + DEL + ((double) missRs) / noOperations);
        // The timer stops after the result line is printed, so the reported time includes
        // printing. It appears as a '#' line so that plots ignore it.
        timer.stop();
        System.out.println("# " + timer);
        System.out.flush();
      }
    }
  }

  /**
   * Measures the performance of the straw man reservoir sample. The focus is on the variation of
   * the "dbsize"
   */
  private void evaluatePerformanceSize() {

    // configuration
    final int targetSize = 100000;
    final int noOperations = 10000000;
    // Database sizes from 200,000 to 10,000,000 in steps of 100,000.
    final int[] dbSizes = { 200000, 300000, 400000, 500000, 600000, 700000,
        800000, 900000, 1000000, 1100000, 1200000, 1300000, 1400000,
        1500000, 1600000, 1700000, 1800000, 1900000, 2000000, 2100000,
        2200000, 2300000, 2400000, 2500000, 2600000, 2700000, 2800000,
        2900000, 3000000, 3100000, 3200000, 3300000, 3400000, 3500000,
        3600000, 3700000, 3800000, 3900000, 4000000, 4100000, 4200000,
        4300000, 4400000, 4500000, 4600000, 4700000, 4800000, 4900000,
        5000000, 5100000, 5200000, 5300000, 5400000, 5500000, 5600000,
        5700000, 5800000, 5900000, 6000000, 6100000, 6200000, 6300000,
        6400000, 6500000, 6600000, 6700000, 6800000, 6900000, 7000000,
        7100000, 7200000, 7300000, 7400000, 7500000, 7600000, 7700000,
        7800000, 7900000, 8000000, 8100000, 8200000, 8300000, 8400000,
        8500000, 8600000, 8700000, 8800000, 8900000, 9000000, 9100000,
        9200000, 9300000, 9400000, 9500000, 9600000, 9700000, 9800000,
        9900000, 10000000 };
    final int repetitions = 1000;

    // print header
    System.out
        .println("# (Test 10) Vldb06Evaluation.evaluatePerformanceSize()");
    System.out.println("#");
    System.out.println("# targetSize    = " + targetSize);
    System.out.println("# noOperations  = " + noOperations);

    System.out.print("# db sizes      = ");
    for (int dbSize : dbSizes)
      System.out.print(dbSize + " ");
    System.out.println();

    System.out.println("# repetitions   = " + repetitions);
    System.out.println("#");

    System.out
        .println("# ALGORITHM \tDBSIZE\tNOSAMPLE\tNOPOP\tNORANDOM\tAVGSIZE\tAVGMISS");

    for (int rep = 0; rep < repetitions; rep++) {
      for (int dbSize : dbSizes) {

        AbstractReservoirSample rs = new StrawManReservoirSample(null,
            targetSize);
        Timer timer = new Timer();
        timer.start();

        // build up database
        List<Tuple> population = new Vector<Tuple>(dbSize + targetSize, 10000);

        // Loads dbSize tuples into both the population and the sample before the mixed phase
        // begins.
        for (int i = 0; i < dbSize; i++) {
          Tuple t = TupleFactory.getFixedSchemaTuple(i);
          population.add(t);
          rs.add(t);
        }

        // Called between loading and the mixed phase, so the counters printed below belong to the
        // mixed phase.
        rs.clearPerformanceCounters();

        // execute operations
        long sizeRs = 0, missRs = 0;
        // The counter resumes at dbSize, so new tuple keys do not repeat the keys used while
        // loading; the loop runs noOperations times.
        for (int i = dbSize; i < noOperations + dbSize; i++) {

          // Deletion and insertion are equally likely, so on average the population stays near
          // dbSize.
          if (population.size() > 0 && random.nextInt(2) == 0) {

            // remove tuple
            int index = random.nextInt(population.size());
            Tuple t = population.set(index, population.get(population.size() - 1));
            population.remove(population.size() - 1);

            // remove tuple from sample
            rs.remove(t);
          } else {

            // add tuple
            Tuple t = TupleFactory.getFixedSchemaTuple(i);
            population.add(t);

            // add tuple to sample
            rs.add(t);
          }

          // safe statistics
          int maxSize = Math.min(targetSize, population.size());
          sizeRs += rs.size();
          missRs += maxSize - rs.size();
        }

        // stop timers
        System.out.println("STRAWMAN" + DEL + dbSize + DEL
            + rs.getNoModifications() + DEL + rs.getNoPopulationAccesses()
            + DEL + rs.getNoRandom() + DEL + ((double) sizeRs)
            / noOperations + DEL + ((double) missRs) / noOperations);
        timer.stop();
        System.out.println("# " + timer);
        System.out.flush();
      }
    }
  }

  /**
   * Does nothing.
   */
  private void evaluateDataSetSize() {

  }

  /**
   * Compare reservoir sampling, random pairing, and bernoulli sampling with respect to their
   * estimated standard errors.
   */
  private void evaluateBernoulli() {

    // configuration
    final int DATASET_SIZE1 = 1000000;
    final int DATASET_SIZE2 = 2000000;
    // After DATASET_SIZE1 insertions come three phases of 2,000,000 operations each, with
    // insertion probabilities ins1, ins1_2 and ins2.
    final int RUNS1 = 2000000;
    final int RUNS1_2 = 2000000;
    final int RUNS2 = 2000000;

    // With 1,000,000 loaded tuples, a fraction of 0.01 gives an expected Bernoulli sample of
    // 10,000, the same as SAMPLE_SIZE.
    final double SAMPLING_FRACTION = 0.01;
    final int SAMPLE_SIZE = 10000;
    final int PRINT_RATE = 10000;

    // print header
    System.out
        .println("# (Test 12) Vldb06Evaluation.evaluateBernoulli()");
    System.out.println("#");
    System.out.println("# DATASET_SIZE1          = " + DATASET_SIZE1);
    System.out.println("# DATASET_SIZE2          = " + DATASET_SIZE2);
    System.out.println("# RUNS1                  = " + RUNS1);
    System.out.println("# RUNS1_2                = " + RUNS1_2);
    System.out.println("# RUNS2                  = " + RUNS2);

    System.out.println("# SAMPLING_FRACTION     = " + SAMPLING_FRACTION);
    System.out.println("# SAMPLE_SIZE           = " + SAMPLE_SIZE);
    System.out.println("# PRINT_RATE            = " + PRINT_RATE);
    System.out.println("#");

    System.out.println("# OP\tNOPOP\tNORS\tNORP\tNOBS\tSTDERRRS\t"
        + "STDERRRP\tSTDERRBS");

    // initialization
    double ins1 = 0.5;
    // With 0.75 the population grows by about 0.5 tuples per operation, roughly 1,000,000 over the
    // middle phase. With 0.5 it holds steady on average.
    double ins1_2 = 0.75;
    double ins2 = 0.5;

    ReservoirSample rs = new ReservoirSample(SAMPLE_SIZE);
    RandomPairingSample rp = new RandomPairingSample(SAMPLE_SIZE);
    // The Bernoulli sample receives the shared generator and a Reservoir built with four times
    // SAMPLE_SIZE.
    BernoulliSample bs = new BernoulliSample(null, SAMPLING_FRACTION, random,
        new Reservoir(SAMPLE_SIZE * 4));

    // Built with SAMPLE_SIZE * 400, that is 4,000,000. Deletions draw their victim from it by
    // random index.
    Reservoir population = new Reservoir(SAMPLE_SIZE * 400);

    // Normal values with mean 1000 and standard deviation 10, taken from the Mersenne Twister that
    // backs the shared generator.
    Normal normal = new Normal(1000, 10, random.getMersenneTwister());

    // f for error estimation
    NumericFunction f = new ColumnValueFunction(1);

    // load dataset
    for (int i = 0; i < DATASET_SIZE1 + RUNS1 + RUNS1_2 + RUNS2; i++) {

      // determine whether next event is insertion or deletion
      boolean isInsert;
      // The phase is chosen by the position of i. For example, i = 3,500,000 falls into the ins1_2
      // phase, which covers 3,000,000 <= i < 5,000,000.
      if (i < DATASET_SIZE1)
        isInsert = true;
      else if (i < DATASET_SIZE1 + RUNS1)
        isInsert = (random.nextDouble() < ins1);
      else if (i < DATASET_SIZE1 + RUNS1 + RUNS1_2)
        isInsert = (random.nextDouble() < ins1_2);
      else
        isInsert = (random.nextDouble() < ins2);

      // Each inserted tuple pairs the operation counter with a normal value.
      if (isInsert) {

        // insertion operation
        Tuple t = TupleFactory.getFixedSchemaTuple(new IntegerValue(i),
            new DoubleValue(normal.nextDouble()));

        // insert into dataset
        population.add(t);

        // insert into samples
        rs.add(t);
        rp.add(t);
        bs.add(t);

      } else {

        // deletion operation

        // remove tuple from dataset
        Tuple t = population.remove(random.nextInt(population.size()));

        // remove tuple from samples
        rs.remove(t);
        // All three samples receive the same removed tuple, so each sample follows the same
        // population.
        rp.remove(t);
        bs.remove(t);
      }

      // Prints at i = 0 and then every PRINT_RATE operations. The standard errors are square roots
      // of each sample's estimateAvgVariance under f.
      if (i % PRINT_RATE == 0) {
        System.out.println(i + "\t" + population.size() + "\t" + rs.size()
            + "\t" + rp.size() + "\t" + bs.size() + "\t"
            + Math.sqrt(rs.estimateAvgVariance(f)) + "\t"
            + Math.sqrt(rp.estimateAvgVariance(f)) + "\t"
            + Math.sqrt(bs.estimateAvgVariance(f)));
      }
    }
  }

  /**
   * Compare random pairing samples and DV synopses of several sizes with respect to the time
   * needed to add a data set.
   */
  private void evaluateDistinct() {

    // configuration
    final int DATASET_SIZE = 100000;
    // Each size runs one round: a random pairing sample and a DV synopsis are both given this
    // size.
    final Integer[] SYNOPSIS_SIZES = { 10, 100, 1000, 10000 };

    // print header
    System.out.println("# (Test 13) Vldb06Evaluation.evaluateDistinct()");
    System.out.println("#");
    System.out.println("# DATASET_SIZE           = " + DATASET_SIZE);
    System.out.println("# SYNOPSIS_SIZES         = "
        + arrayToString(SYNOPSIS_SIZES));
    System.out.println("#");

    System.out.println("# SYNSIZE\tNORP\tNODV\tTIMERP\tTIMEDV");

    // The boxed sizes are unboxed into int for the constructors.
    for (int synopsisSize : SYNOPSIS_SIZES) {

      // initialization
      AbstractReservoirSample rp = new RandomPairingSample(synopsisSize);

      Timer timerRp = new Timer();

      // fill random pairing sample
      timerRp.start();
      for (int i = 0; i < DATASET_SIZE; i++) {
        rp.add(TupleFactory.getFixedSchemaTuple(i));
      }

      // Only the DATASET_SIZE insertions are timed, not the construction of the sample.
      timerRp.stop();

      // fill DV synopsis
      DV dv = new DV(synopsisSize, DATASET_SIZE);

      // A separate timer keeps the DV time apart from the random pairing time.
      Timer timerDv = new Timer();

      timerDv.start();
      for (int i = 0; i < DATASET_SIZE; i++) {
        // DV receives the same keys 0 to DATASET_SIZE - 1 that were used to build the tuples, so
        // both synopses see equal input.
        dv.add(i);
      }
      timerDv.stop();

      // safe results
      System.out.println(synopsisSize + "\t" + rp.size() + "\t" + dv.size()
          + "\t" + timerRp.getElapsedTime() + "\t" + timerDv.getElapsedTime());

    }
  }

  /**
   * Main method
   * 
   * @param args command line arguments
   */
  static public void main(String args[]) {
    Vldb06Evaluation myEval = new Vldb06Evaluation();
    // Hands the command-line arguments to the base class, which calls runTest for the chosen
    // tests.
    myEval.run(args);
  }

}
