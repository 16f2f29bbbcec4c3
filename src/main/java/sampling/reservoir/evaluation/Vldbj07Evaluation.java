package sampling.reservoir.evaluation;

import data.structures.Operation.Type;
import data.structures.Sequence;
import data.type.Tuple;
import data.type.TupleFactory;

import evaluation.Timer;
import evaluation.tui.EvaluationTUI;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import math.random.MyRandom;

import sampling.Sample;
import sampling.bernoulli.BoundedBernoulliSample;
import sampling.reservoir.RandomPairingSample;
import sampling.reservoir.Reservoir;

/**
 * Evaluation of bounded-size samples under insertions and deletions.
 * <p>
 * The class uses the samples directly (with fixed-schema tuples).
 * 
 */
public class Vldbj07Evaluation extends EvaluationTUI {
    
    // Table delimiter.
    private final String DEL = "\t";

    // Random generator used to choose between insertions and deletions.
    private MyRandom random = new MyRandom();

    /**
     * Constructor. Initializes the TUI with the number of tests.
     */
    public Vldbj07Evaluation() {
        // The test count must match the highest case handled in runTest.
        super(5);
    }

    @Override
    public void runTest(int testNo) {
        // Runs the testNo-th test
        switch (testNo) {
        case 1:
            randomDir();
            break;
        case 2:
            merge_d1();
            break;
        case 3:
            merge_d();
            break;
        case 4:
            randomCluster();
            break;
        case 5:
            reservoir();
            break;
        default:
            // Do nothing.
        }
    }

    /**
     * Generates a collection of samples for one test. Currently generated samples are:
     * <ul>
     * <li>RandomPairingSample with key "RP": computes no skip counters.
     * <li>RandomPairingSample with key "RP+RS": computes skip counter for the reservoir sampling phase.
     * <li>RandomPairingSample with key "RP+RS+SEQ": computes both skip counters.
     * <li>BoundedBernoulliSample with key "CS": computes no skip counters (uses the classic coin flipping
     * procedure).
     * <li>BoundedBernoulliSample with key "CS+SKIP": compute skip counter for the coin flipping procedure.
     * </ul>
     * 
     * @param M upper bound for the sample size.
     * @param qratio ratio used for the acceptance probability of the coin flip.
     * @return the map containig for each name a sample.
     */
    private Map<String, Sample> generateSamples(int M, double qratio) {
        Map<String, Sample> result = new HashMap<String, Sample>();
        {
            // Each sample gets its own MyRandom, so the samples do not draw from a shared stream.
            // The map key is printed as the ALGORITHM column.
            RandomPairingSample s1 = new RandomPairingSample(M, new MyRandom());
            s1.setUseSkipRs(false);
            s1.setUseSkipSeq(false);
            result.put("RP", s1);
        }
        {
            RandomPairingSample s2 = new RandomPairingSample(M, new MyRandom());
            s2.setUseSkipRs(true);
            s2.setUseSkipSeq(false);
            result.put("RP+RS", s2);
        }
        {
            RandomPairingSample s3 = new RandomPairingSample(M, new MyRandom());
            s3.setUseSkipRs(true);
            s3.setUseSkipSeq(true);
            result.put("RP+RS+SEQ", s3);
        }
        {
            BoundedBernoulliSample s4 = new BoundedBernoulliSample(M, qratio, new MyRandom());
            s4.setUseSkips(false);
            result.put("CS", s4);
        }
        {
            BoundedBernoulliSample s5 = new BoundedBernoulliSample(M, qratio, new MyRandom());
            s5.setUseSkips(true);
            result.put("CS+SKIP", s5);
        }
        return result;
    }

    /**
     * Re-initializes all the samples in the collection before a run of the test.
     * 
     * @param samples the initialized collection.
     * @param population the population to use.
     * @param N number of elements.
     */
    private void initAll(Collection<Sample> samples, Tuple[] population, int N) {
        // Clear all samples.
        for (Sample s : samples) {
            // Samples are reused across repetitions and settings, so each run starts from an empty
            // sample.
            s.clear();
        }

        // Initialize samples according to the first N tuples of the population.
        for (int i = 0; i < N; i++) {
            // Tuples are added in the same order to every sample, so all samples see an identical
            // history.
            for (Sample s : samples) {
                s.add(population[i]);
            }
        }

        // Clear performance counters.
        for (Sample s : samples) {
            if (s instanceof RandomPairingSample) {
                ((RandomPairingSample) s).clearPerformanceCounters();
            } else if (s instanceof BoundedBernoulliSample) {
                ((BoundedBernoulliSample) s).clearPerformanceCounters();
            } else {
                throw new IllegalArgumentException();
            }
        }

    }

    /**
     * Runs the cluster-based test with a specific sample.
     * 
     * @param sample the sample.
     * @param population the population of tuples to use.
     * @param ops number of operations to run.
     * @param p probability of inserting a cluster.
     * @param clusterSize size of the cluster.
     * @param ins the timer for measuring insertions.
     * @param del the timer for measuring deletions.
     * @param nextToInsert next element to insert in the sample.
     * @param nextToDelete next element to delete in the sample.
     * @return the number of insertions.
     */
    private int run(Sample sample, Tuple[] population, int ops, double p, int clusterSize, Timer ins, Timer del,
            int nextToInsert, int nextToDelete) {

        int noInserts = 0;
        // Each iteration handles a whole cluster, so the number of operations is ops rounded up to
        // a multiple of clusterSize. If clusterSize divides ops, at most ops tuples are inserted,
        // and nextToInsert, which starts at N, stays below the N + OPS population entries. With
        // OPS = 8388608 and cluster size 16 that is 524288 clusters.
        for (int i = 0; i < ops; i += clusterSize) {
            // Do deletion (with probability 1-p) only if there are enough elements in the sample.
            if ((nextToInsert - nextToDelete >= clusterSize) && (p < random.nextDouble())) {
                for (int j = 0; j < clusterSize; j++) {
                    Tuple t = population[nextToDelete++];
                    del.resume();
                    sample.remove(t);
                    del.stop();
                }
            } else {
                for (int j = 0; j < clusterSize; j++) {
                    Tuple t = population[nextToInsert++];
                    ins.resume();
                    sample.add(t);
                    ins.stop();
                    noInserts++;
                }
            }
        }
        return noInserts;

    }

    /**
     * Prints the results for the test.
     * 
     * @param header the leading columns of the output line.
     * @param sample the sample used in the test.
     * @param noInserts number of insertions performed in the test.
     * @param ins the timer for measuring insertions.
     * @param del the timer for measuring deletions.
     */
    @SuppressWarnings("rawtypes")
    private void print(String header, Sample sample, int noInserts, Timer ins, Timer del) {
        // Columns after the header are NOINSERTS, NORANDOM, INSTIME and DELTIME, tab-separated to
        // match the printed header lines. Any other sample type throws.
        if (sample instanceof RandomPairingSample) {
            RandomPairingSample s = (RandomPairingSample) sample;
            System.out.println(header + DEL + noInserts + DEL + s.getNoRandom() + DEL + ins.getElapsedTime()
                    + DEL + del.getElapsedTime());
        } else if (sample instanceof BoundedBernoulliSample) {
            BoundedBernoulliSample s = (BoundedBernoulliSample) sample;
            System.out.println(header + DEL + noInserts + DEL + s.getNoRandom() + DEL + ins.getElapsedTime()
                    + DEL + del.getElapsedTime());
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Implements Test 1 "cluster insertions/deletions with random directory".
     */
    private synchronized void randomDir() {

        // Number of elements of the base relation.
        final int N = 10000000;

        // Number of operations.
        final int OPS = 8388608;

        // Upper bound on the size of the sample.
        final int M = 100000;

        // Number of times the test is repeated.
        final int REPS = 100;

        // Size of the generated Clusters.
        final int CLUSTERSIZE = 16;

        // Ratio used for the acceptance probability of the coin flip in BernoulliSample.
        final double QRATIO = 0.8;

        // The probability settings for insertion (must be in range[0,100].
        final Double[] insProbs = generateUniform(52.5, 100.0, 5.0);

        // Print comments.
        System.out.println("# Test 1: Vldbj07Evaluation.randomDir()");
        System.out.println("# RP with and without computation of skip counters");
        System.out.println("#");

        // Print parameters.
        System.out.println("# N                   = " + N);
        System.out.println("# OPS                 = " + OPS);
        System.out.println("# M                   = " + M);
        System.out.println("# REPS                = " + REPS);
        System.out.println("# CLUSTERSIZE         = " + CLUSTERSIZE);
        System.out.println("# QRATIO              = " + QRATIO);
        System.out.println("# DIRs                = " + arrayToString(insProbs));
        System.out.println("#");

        // Print header.
        System.out.println("# REP " + DEL + "ALGORITHM" + DEL + "INSPROB" + DEL + "NOINSERTS" + DEL
                + "NORANDOM" + DEL + "INSTIME" + DEL + "DELTIME");

        // Generate tuples.
        Tuple[] population = new Tuple[N + OPS];
        for (int i = 0; i < N + OPS; i++) {
            population[i] = TupleFactory.getFixedSchemaTuple(i);
        }

        // Test.
        final Map<String, Sample> samples = generateSamples(M, QRATIO);
        for (int r = 0; r < REPS; r++) {
            for (double insProb : insProbs) {
                // Settings are percentages, and run expects a probability in [0, 1].
                double p = insProb / 100;

                // Re-initialize the samples and run the operations on each of them.
                initAll(samples.values(), population, N);
                // HashMap iteration order is unspecified, so the order of output rows per setting
                // may vary. Fresh timers keep each row's times separate.
                for (Map.Entry<String, Sample> entry : samples.entrySet()) {
                    String name = entry.getKey();
                    Sample s = entry.getValue();
                    Timer ins = new Timer();
                    Timer del = new Timer();
                    // Start positions N and 0 match initAll, which added population[0..N-1]. Every
                    // sample therefore begins with the same N live tuples.
                    int noInserts = run(s, population, OPS, p, CLUSTERSIZE, ins, del, N, 0);

                    // Print.
                    print(r + DEL + name + DEL + p, s, noInserts, ins, del);
                }
            }
        }
    }

    /**
     * Implements Test 2 "merge for different values of d1 with fixed d1+d2".
     */
    private void merge_d1() {
        // Number of insertions in the R1 (up to first phase).
        final int N1 = 2000000;
        // Number of insertions in the R2 (up to first phase).
        final int N2 = 1000000;
        // d_1+d_2.
        final int sumd = 500000;
        // Step of d_1.
        final int d1step = 10000;
        // Sample size.
        final int M = 10000;
        // Number of repetitions for the test.
        final int REPETITIONS = 100;

        // Print comments.
        System.out.println("# Test 2: Vldbj07Evaluation.merge_d1()");
        System.out.println("# Sample size after merging for different values of d_1 with d_1+d_2 fixed");
        System.out.println("#");

        // Print parameters.
        System.out.println("# N1                  = " + N1);
        System.out.println("# N2                  = " + N2);
        System.out.println("# d1+d2               = " + sumd);
        System.out.println("# d1step              = " + d1step);
        System.out.println("# M                   = " + M);
        System.out.println("# REPETITIONS         = " + REPETITIONS);
        System.out.println("#");

        // Print header.
        System.out.println("# REP " + DEL + "d1" + DEL + "d2" + DEL + "RP_MERGE" + DEL + "RS_MERGE");

        // Test.
        for (int i = 0; i < REPETITIONS; i++) {
            // Just "do" a single point in the plot
            int d1 = sumd * 2 / 3;
            int d2 = sumd - d1;

            RandomPairingSample s1 = new RandomPairingSample(M, random);
            for (int j = 0; j < N1 + d1; j++) {
                s1.add(TupleFactory.getFixedSchemaTuple(j));
            }
            // Delete d_1 elements of the second part
            for (int j = N1; j < N1 + d1; j++) {
                s1.remove(TupleFactory.getFixedSchemaTuple(j));
            }

            RandomPairingSample s2 = new RandomPairingSample(M, random);
            // This key range starts where s1's ends, so the two merged samples hold disjoint
            // tuples.
            for (int j = N1 + d1; j < N1 + d1 + N2 + d2; j++) {
                s2.add(TupleFactory.getFixedSchemaTuple(j));
            }
            // Delete d_2 elements of the second part
            for (int j = N1 + d1 + N2; j < N1 + d1 + N2 + d2; j++) {
                s2.remove(TupleFactory.getFixedSchemaTuple(j));
            }

            // Merge
            RandomPairingSample s = s1.merge(s1, s2);
            // RS_MERGE is the smaller of the two input sample sizes, printed next to the merged
            // size.
            System.out.println(i + DEL + d1 + DEL + d2 + DEL + s.size() + DEL + Math.min(s1.size(), s2.size()));
        }
    }

    /**
     * Implements Test 3 "merge for different values of d with fixed d1/d2".
     */
    private void merge_d() {
        // Number of insertions in the R1 (up to first phase).
        final int N1 = 2000000;
        // Number of insertions in the R2 (up to first phase).
        final int N2 = 1000000;
        // Max value of d.
        final int dmax = 500000;
        // Step of d.
        final int dstep = 10000;
        // Fixed ratio.
        final double d1ratio = 0.3;
        // Sample size.
        final int M = 10000;
        // Number of repetitions for the test.
        final int REPETITIONS = 100;

        // Print comments.
        System.out.println("# Test 3: Vldbj07Evaluation.merge_d()");
        System.out.println("# Sample size after merging for several values of d");
        System.out.println("#");

        // Print parameters.
        System.out.println("# N1                  = " + N1);
        System.out.println("# N2                  = " + N2);
        System.out.println("# dmax                = " + dmax);
        System.out.println("# dstep               = " + dstep);
        System.out.println("# d1/d                = " + d1ratio);
        System.out.println("# M                   = " + M);
        System.out.println("# REPETITIONS         = " + REPETITIONS);
        System.out.println("#");

        // Print header.
        System.out.println("# REP " + DEL + "d" + DEL + "RP_MERGE" + DEL + "RS_MERGE");

        // Sequence of operations for sample 1.
        Sequence seq1 = new Sequence(Type.INSERT, 0, N1 - 1);

        // Sequence of operations for sample 2.
        Sequence seq2 = new Sequence(Type.INSERT, -(N2 - 1), 0);

        // Test.
        for (int i = 0; i < REPETITIONS; i++) {
            for (int d = 0; d <= dmax; d += dstep) {
                // For d = 10000, d1 = 3000 and d2 = 7000. At d = 0 both are 0 and each extra range
                // ends one below where it starts.
                int d1 = (int) (d * d1ratio);
                int d2 = d - d1;

                RandomPairingSample s1 = new RandomPairingSample(null, M, random);
                s1.apply(seq1);
                // The same range is inserted and then deleted, so s1 keeps its base tuples but has
                // seen d1 deletions.
                s1.apply(new Sequence(Type.INSERT, N1, N1 + d1 - 1));
                s1.apply(new Sequence(Type.DELETE, N1, N1 + d1 - 1));

                RandomPairingSample s2 = new RandomPairingSample(null, M, random);
                s2.apply(seq2);
                // s2 uses non-positive keys, and this range lies just below the one inserted by
                // seq2.
                s2.apply(new Sequence(Type.INSERT, -(N2 + d2 - 1), -N2));
                s2.apply(new Sequence(Type.DELETE, -(N2 + d2 - 1), -N2));

                // Merge
                RandomPairingSample s = s1.merge(s1, s2);
                System.out.println(i + DEL + d + DEL + s.size() + DEL + Math.min(s1.size(), s2.size()));
            }
        }
    }

    /**
     * Implements Test 4 "cluster insertions/deletions with random cluster sizes".
     */
    private synchronized void randomCluster() {

        // Number of elements of the base relation.
        final int N = 10000000;

        // Number of operations.
        final int OPS = 8388608;

        // Upper bound on the size of the sample.
        final int M = 100000;

        // Number of times the test is repeated.
        final int REPS = 100;

        // Ratio used for the acceptance probability of the coin flip in BernoulliSample.
        final double QRATIO = 0.8;

        // Sizes of the generated Clusters.
        final Integer[] CLUSTERSIZES = generatePowers(2, 0, 20);

        // Print comments.
        System.out.println("# Test 4: Vldbj07Evaluation.randomCluster()");
        System.out.println("# RP with and without computation of skip counters");
        System.out.println("#");

        // Print parameters.
        System.out.println("# N                   = " + N);
        System.out.println("# OPS                 = " + OPS);
        System.out.println("# M                   = " + M);
        System.out.println("# REPS                = " + REPS);
        System.out.println("# Cluster sizes       = " + arrayToString(CLUSTERSIZES));
        System.out.println("# QRATIO              = " + QRATIO);
        System.out.println("#");

        // Print header.
        System.out.println("# REP " + DEL + "ALGORITHM" + DEL + "CLUSTERSIZE" + DEL + "NOINSERTS" + DEL
                + "NORANDOM" + DEL + "INSTIME" + DEL + "DELTIME");

        // Generate tuples.
        Tuple[] population = new Tuple[N + OPS];
        for (int i = 0; i < N + OPS; i++) {
            population[i] = TupleFactory.getFixedSchemaTuple(i);
        }

        // Test.
        final Map<String, Sample> samples = generateSamples(M, QRATIO);
        for (int r = 0; r < REPS; r++) {
            for (int clusterSize : CLUSTERSIZES) {

                // Re-initialize the samples and run the operations on each of them.
                initAll(samples.values(), population, N);
                for (Map.Entry<String, Sample> entry : samples.entrySet()) {
                    String name = entry.getKey();
                    Sample s = entry.getValue();
                    Timer ins = new Timer();
                    Timer del = new Timer();
                    // OPS is 2^23, so any power-of-two cluster size up to 2^23 divides it exactly
                    // and the run stays within the population. Insertion probability is fixed at
                    // 0.5, so only the cluster size varies between rows.
                    int noInserts = run(s, population, OPS, 0.5, clusterSize, ins, del, N, 0);

                    // Print.
                    print(r + DEL + name + DEL + clusterSize, s, noInserts, ins, del);
                }
            }
        }
    }

    /**
     * Implements Test 5 "measuring dictionary operations time".
     */
    private synchronized void reservoir() {

        // Number of operations per measurement.
        final int OPS = 10000000;

        // Upper bound on the size of the reservoir.
        final int M = 100000;

        // Create the reservoir.
        Reservoir r = new Reservoir(M);

        // Get random generator instance.
        MyRandom random = MyRandom.getInstance();

        // Create and init timer.
        Timer timer = new Timer();

        // Init reservoir.
        for (int i = 0; i < M; i++) {
            r.add(TupleFactory.getFixedSchemaTuple(i));
        }

        for (int i = 0; i < OPS; i++) {
            // Tuple creation and the index draw happen outside resume/stop, so only set is timed.
            // Keys start at M to avoid the initial tuples.
            Tuple t = TupleFactory.getFixedSchemaTuple(i + M);
            int index = random.nextInt(M);
            timer.resume();
            r.set(index, t);
            timer.stop();
        }
        System.out.println("set: " + timer.getElapsedTime() / (double) OPS);
        // Each measurement resets the timer so the printed averages do not accumulate earlier
        // phases.
        timer.reset();

        // Clear and re-init reservoir.
        r.clear();
        for (int i = 0; i < M; i++) {
            r.add(TupleFactory.getFixedSchemaTuple(i));
        }

        for (int i = 0; i < OPS; i++) {
            int index = random.nextInt(M);
            // The tuple is taken from the reservoir, so every timed remove hits an existing
            // element. The untimed add restores it and keeps the size at M.
            Tuple t = r.get(index);
            timer.resume();
            r.remove(t);
            timer.stop();
            r.add(t);
        }
        System.out.println("remove (existent): " + timer.getElapsedTime() / (double) OPS);
        timer.reset();

        // Clear and re-init reservoir.
        r.clear();
        for (int i = 0; i < M; i++) {
            r.add(TupleFactory.getFixedSchemaTuple(i));
        }

        for (int i = 0; i < OPS; i++) {
            // After re-init the reservoir holds tuples 0..M-1, so tuple M+1 is never present and
            // every remove misses.
            Tuple t = TupleFactory.getFixedSchemaTuple(M + 1);
            timer.resume();
            r.remove(t);
            timer.stop();
        }
        System.out.println("remove (not existent): " + timer.getElapsedTime() / (double) OPS);
        timer.reset();

        // Clear and re-init reservoir.
        r.clear();
        for (int i = 0; i < M; i++) {
            r.add(TupleFactory.getFixedSchemaTuple(i));
        }

        for (int i = 0; i < OPS; i++) {
            int index = random.nextInt(M);
            // The untimed removal by index makes room, so the timed add never grows the reservoir
            // beyond M.
            Tuple t = r.remove(index);
            timer.resume();
            r.add(t);
            timer.stop();
        }
        System.out.println("add: " + timer.getElapsedTime() / (double) OPS);

        final int TIMES = 10;
        Random javaRandom = new Random();
        timer.reset();
        // The loop runs TIMES * OPS = 100000000 calls, so dividing by OPS and TIMES gives the time
        // per call.
        for (int i = 0; i < TIMES * OPS; i++) {
            timer.resume();
            javaRandom.nextDouble();
            timer.stop();
        }
        System.out.println("random (MT): " + timer.getElapsedTime() / (double) OPS / TIMES);

        timer.reset();
        for (int i = 0; i < TIMES * OPS; i++) {
            timer.resume();
            random.nextDouble();
            timer.stop();
        }
        System.out.println("random (Java): " + timer.getElapsedTime() / (double) OPS / TIMES);
    }

    /**
     * Main function.
     * 
     * @param args command-line arguments.
     */
    public static void main(String[] args) {
        Vldbj07Evaluation myEval = new Vldbj07Evaluation();
        // With no arguments only test 5 runs. Otherwise the arguments go to the inherited
        // command-line handler.
        if (args.length == 0) {
            // If no arguments are specified, run test 5 (timings).
            myEval.runTest(5);
        } else {
            // Run the command-line interface.
            myEval.run(args);
        }
    }

}
