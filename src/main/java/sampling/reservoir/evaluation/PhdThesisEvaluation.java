/*
 * Runs numbered experiments that feed one shared random stream of tuple insertions and deletions
 * to several sample maintainers at once (two or three ReservoirSample instances,
 * StrawManReservoirSample, CARSample, RandomPairingSample), keeping a population list in step with
 * them and printing tab-separated result rows. runTest dispatches a test number to one method, and
 * main builds the evaluation and hands the arguments to the inherited run. In tests 0, 1 and 4 the
 * population is updated before each sample's remove, refill or recompute call, because those calls
 * read the list. test5 instead reuses a single RandomPairingSample, counts the population accesses
 * of enlarge and adds a simulated count of operations.
 */
package sampling.reservoir.evaluation;

import data.type.IntegerValue;
import data.type.Tuple;
import data.type.TupleFactory;

import evaluation.Timer;
import evaluation.tui.EvaluationTUI;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import math.random.MyRandom;

import sampling.car.CARSample;
import sampling.reservoir.RandomPairingSample;
import sampling.reservoir.ReservoirSample;
import sampling.reservoir.StrawManReservoirSample;

/**
 * Evaluation of different sampling algorithms.
 */
public class PhdThesisEvaluation extends EvaluationTUI {

    //Constants
    private final String DEL = "\t";

    //Attributes
    private final MyRandom random;

    /**
     * The 6 passed to EvaluationTUI matches the test numbers 0 through 5 that runTest handles.
     */
    public PhdThesisEvaluation() {
        super(6);
        // One generator serves the driver and every sample, so the insert/delete choices and the
        // samples' own draws interleave in a single stream, and the results depend on call order.
        random = new MyRandom();
    }

    @Override
    public void runTest(int testNo) {

        // Numbers outside 0 to 5 match no case and do nothing; 2 and 3 only print a message.
        switch (testNo) {
            case 0:
                this.test0();
                break;
            case 1:
                this.test1();
                break;
            case 2:
            case 3:
                System.err.println("Tests not reimplemented. See Vldbj07Evaluation");
                break;
            case 4:
                this.test4();
                break;
            case 5:
                this.test5();
                break;
        }
    }

    /**
     * Evaluates the sample size with an increasing number of operations.
     */
    private void test0() {

        //Config
        int targetSize = 100000;
        // Threshold below which the MRSR and MRST samples are rebuilt from the population.
        int minSize = 80000;
        int noOperations = 10000000; //Total number of operations (including startAfter)
        int startAfter = 1000000; //Await until this number of operations is met before deletions are executed

        /*
         * Initialization
         */
        System.out.println("# -- sampling.reservoir.evaluation.PhdThesisEvaluation.test0()");
        System.out.println("# Evaluates the reservoir size with increasing number of operations");
        System.out.println("#");
        System.out.println("# targetSize    = " + targetSize);
        System.out.println("# noOperations  = " + noOperations);
        System.out.println("# startAfter    = " + startAfter);
        System.out.println("# minSize       = " + minSize);
        System.out.println("#");
        System.out.println("# OP " + DEL + "POPSIZE" + DEL + "MRS" + DEL + "MRSR" + DEL + "MRST" + DEL + "CAR" + DEL + "CARWOR" + DEL + "RP");

        // Initial capacity leaves room for a million growth steps, after which the Vector grows by
        // 10000 at a time.
        List<Tuple> population = new Vector<>(targetSize + 1000000, 10000);
        // mrs and mrsr are the same class, but only mrsr is ever recomputed, so mrs shows the size
        // a reservoir keeps without any recomputation.
        ReservoirSample mrs = new ReservoirSample(null, targetSize, random);
        ReservoirSample mrsr = new ReservoirSample(null, targetSize, random);
        StrawManReservoirSample mrst = new StrawManReservoirSample(null, targetSize, random);
        CARSample car = new CARSample(null, targetSize, random);
        RandomPairingSample rp = new RandomPairingSample(null, targetSize, random);


        // Baseline row for operation 0, before anything has been inserted.
        System.out.println(0 + DEL + 0 + DEL + 0 + DEL + 0 + DEL + 0 + DEL + 0 + DEL + 0 + DEL + 0);
        // The first startAfter iterations always insert; after that a fair coin decides, and an
        // empty population forces an insert.
        for (int i = 0; i < noOperations; i++) {

            //Randomly select insert or delete
            if (i < startAfter || population.size() == 0 || random.nextInt(2) != 0) {
                //Insert

                Tuple t = TupleFactory.getFixedSchemaTuple(i);

                // The id is the loop counter, so every inserted tuple is distinct.
                population.add(t);

                mrs.add(t);
                mrsr.add(t);
                mrst.add(t);
                car.add(t);
                rp.add(t);

            } else {
                //Delete

                int index = random.nextInt(population.size());
                // Swap-remove in constant time: set returns the chosen tuple and overwrites its
                // slot with the last element, and the last slot is then dropped. For example,
                // [a,b,c,d] with index 1 returns b, becomes [a,d,c,d], then [a,d,c]; when index is
                // the last slot the element is replaced by itself and removed.
                Tuple t = population.set(index, population.get(population.size() - 1));
                population.remove(population.size() - 1);

                mrs.remove(t);
                mrsr.remove(t);
                mrst.remove(t);
                // CARSample also receives the population, which at this point no longer contains
                // t.
                car.remove(t, population);
                rp.remove(t);

                // A rebuild is requested only when the sample has fallen below minSize and the
                // population itself is larger than minSize; a small population never triggers one.
                boolean recomputeMrsr = mrsr.size() < minSize && minSize < population.size();
                boolean recomputeMrst = mrst.size() < minSize && minSize < population.size();
                // On a rebuild, one row is printed before it (labelled i) and one after it
                // (labelled i+1), so the jump appears as a step in the output.
                if (recomputeMrsr || recomputeMrst) {
                    //-> Print policy before recomputing

                    System.out.println((i) + DEL + population.size() + DEL + mrs.size() + DEL + mrsr.size() + DEL + mrst.size() + DEL + car.netSize() + DEL + Math.min(targetSize, population.size()) + DEL + rp.size());

                    //Compute after deletion
                    if (recomputeMrsr) {
                        mrsr.recompute(population);
                    }
                    if (recomputeMrst) {
                        mrst.recompute(population);
                    }

                    //Now, print new policy
                    System.out.println((i + 1) + DEL + population.size() + DEL + mrs.size() + DEL + mrsr.size() + DEL + mrst.size() + DEL + car.netSize() + DEL + Math.min(targetSize, population.size()) + DEL + rp.size());

                    // Skips the periodic row below, since this operation has already been
                    // reported.
                    continue;
                }
            }

            // Prints after every 10000th operation, for example i = 9999 gives 10000, plus the
            // first and the last.
            if ((i + 1) % 10000 == 0 || i + 1 == noOperations || i == 0) {
                // The CARWOR column shows min(targetSize, population size), the largest size any
                // sample could have; this test keeps no CARWOR sample.
                System.out.println((i + 1) + DEL + population.size() + DEL + mrs.size() + DEL + mrsr.size() + DEL + mrst.size() + DEL + car.netSize() + DEL + Math.min(targetSize, population.size()) + DEL + rp.size());
            }
        }
    }

    /**
     * Evaluates the performance of different sampling algorithms in dependency of the dataset size
     */
    private void test1() {

        //Config
        int targetSize = 100000;
        int minSize = 80000;
        int noOperations = 10000000; //Total number of operations
        // Starting population sizes from 200000 to 10000000 in steps of 100000; each one gets a
        // full run in every repetition.
        int[] dbSizes = new int[]{
                200000, 300000, 400000, 500000, 600000, 700000, 800000, 900000,
                1000000, 1100000, 1200000, 1300000, 1400000, 1500000, 1600000, 1700000, 1800000, 1900000,
                2000000, 2100000, 2200000, 2300000, 2400000, 2500000, 2600000, 2700000, 2800000, 2900000,
                3000000, 3100000, 3200000, 3300000, 3400000, 3500000, 3600000, 3700000, 3800000, 3900000,
                4000000, 4100000, 4200000, 4300000, 4400000, 4500000, 4600000, 4700000, 4800000, 4900000,
                5000000, 5100000, 5200000, 5300000, 5400000, 5500000, 5600000, 5700000, 5800000, 5900000,
                6000000, 6100000, 6200000, 6300000, 6400000, 6500000, 6600000, 6700000, 6800000, 6900000,
                7000000, 7100000, 7200000, 7300000, 7400000, 7500000, 7600000, 7700000, 7800000, 7900000,
                8000000, 8100000, 8200000, 8300000, 8400000, 8500000, 8600000, 8700000, 8800000, 8900000,
                9000000, 9100000, 9200000, 9300000, 9400000, 9500000, 9600000, 9700000, 9800000, 9900000,
                10000000
        }; //Number of tuples that initially are contained in the dataset. Test evaluates the performance for each setting.

        int repetitions = 25;

        /*
         * Initialization
         */
        System.out.println("# -- sampling.reservoir.evaluation.PhdThesisEvaluation.test1()");
        System.out.println("# Evaluates the performance of different sampling algorithms (size and costs)");
        System.out.println("# in dependency of the dataset size");
        System.out.println("#");
        System.out.println("# targetSize    = " + targetSize);
        System.out.println("# noOperations  = " + noOperations);
        System.out.print("# db sizes      = ");
        for (int dbSize : dbSizes) {
            System.out.print(dbSize + " ");
        }
        System.out.println();
        System.out.println("# repetitions   = " + repetitions);
        System.out.println("# minSize       = " + minSize);
        System.out.println("#");
        System.out.println("# ALGORITHM " + DEL + "DBSIZE" + DEL + "NOSAMPLE" + DEL + "NOPOP" + DEL + "NORANDOM" + DEL + "AVGSIZE" + DEL + "AVGMISS");

        // Every repetition and database size starts from newly built samples and a newly loaded
        // population.
        for (int rep = 0; rep < repetitions; rep++) {

            for (int dbSize : dbSizes) {

                ReservoirSample mrs = new ReservoirSample(null, targetSize, random);
                ReservoirSample carwor = new ReservoirSample(null, targetSize, random);
                ReservoirSample mrsr = new ReservoirSample(null, targetSize, random);
                StrawManReservoirSample mrst = new StrawManReservoirSample(targetSize);
                RandomPairingSample rp = new RandomPairingSample(null, targetSize, random);
                CARSample car = new CARSample(null, targetSize, random);

                Timer timer = new Timer();
                timer.start();

                //Init
                List<Tuple> population = new Vector<>(dbSize + targetSize, 10000);
                // Loads ids 0 to dbSize-1. car is not fed here; it is filled in one step below
                // from the finished list.
                for (int i = 0; i < dbSize; i++) {

                    Tuple t = TupleFactory.getFixedSchemaTuple(i);

                    population.add(t);

                    mrs.add(t);
                    carwor.add(t);
                    mrsr.add(t);
                    mrst.add(t);
                    rp.add(t);
                }

                // quickfill takes the whole population at once instead of per-tuple adds.
                car.quickfill(population);

                //Clear performance measures
                mrs.clearPerformanceCounters();
                // Counters are cleared after loading, so the reported costs cover only the change
                // phase.
                carwor.clearPerformanceCounters();
                mrsr.clearPerformanceCounters();
                mrst.clearPerformanceCounters();
                rp.clearPerformanceCounters();
                car.clearPerformanceCounters();

                // The sums are longs: 10^7 operations times sizes up to 100000 reach about 10^12,
                // beyond the int range.
                long sizeMrs = 0;
                long missMrs = 0;
                long sizeCarwor = 0;
                long missCarwor = 0;
                long sizeMrsr = 0;
                long missMrsr = 0;
                long sizeMrst = 0;
                long missMrst = 0;
                long sizeRp = 0;
                long missRp = 0;
                long sizeCar = 0;
                long missCar = 0;

                /*
                 * Execute all changes
                 */
                for (int i = dbSize; i < dbSize + noOperations; i++) {
                    //Randomly select insert or delete
                    if (population.size() > 0 && random.nextInt(2) == 0) {
                        //Delete

                        //Randomly delete tuple
                        int index = random.nextInt(population.size());
                        // Same swap-remove as in test0; the removed tuple is then passed to every
                        // sample.
                        Tuple t = population.set(index, population.get(population.size() - 1));
                        population.remove(population.size() - 1);

                        mrs.remove(t);
                        // carwor is an ordinary ReservoirSample that is refilled from the
                        // population after each deletion, unlike mrs, which gets no such step.
                        carwor.remove(t);
                        mrsr.remove(t);
                        mrst.remove(t);
                        rp.remove(t);
                        car.remove(t, population);

                        //refill carwor
                        carwor.refill(population);

                        // Same rebuild rule as in test0, checked after every single deletion.
                        if (mrsr.size() < minSize && minSize < population.size()) {
                            mrsr.recompute(population);
                        }

                        if (mrst.size() < minSize && minSize < population.size()) {
                            mrst.recompute(population);
                        }

                    } else {
                        //Insert

                        Tuple t = TupleFactory.getFixedSchemaTuple(i);

                        population.add(t);

                        mrs.add(t);
                        carwor.add(t);
                        mrsr.add(t);
                        mrst.add(t);
                        rp.add(t);
                        car.add(t);
                    }

                    // maxSize is the largest size a sample can reach now, and the miss is the
                    // shortfall. For example, a population of 50000 and a sample of 48000 give
                    // maxSize 50000 and a miss of 2000.
                    int maxSize = Math.min(targetSize, population.size());
                    sizeMrs += mrs.size();
                    missMrs += maxSize - mrs.size();

                    sizeCarwor += carwor.size();
                    missCarwor += maxSize - carwor.size();

                    sizeMrsr += mrsr.size();
                    missMrsr += maxSize - mrsr.size();

                    sizeMrst += mrst.size();
                    missMrst += maxSize - mrst.size();

                    sizeRp += rp.size();
                    missRp += maxSize - rp.size();

                    // CARSample is measured by netSize rather than size.
                    sizeCar += car.netSize();
                    missCar += maxSize - car.netSize();
                }

                //Print results

                System.out.println("MRS" + DEL + dbSize + DEL + mrs.getNoModifications() + DEL + mrs.getNoPopulationAccesses() + DEL + mrs.getNoRandom() + DEL + (sizeMrs / 1e7) + DEL + (missMrs / 1e7));
                System.out.println("MRSR" + DEL + dbSize + DEL + mrsr.getNoModifications() + DEL + mrsr.getNoPopulationAccesses() + DEL + mrsr.getNoRandom() + DEL + (sizeMrsr / 1e7) + DEL + (missMrsr / 1e7));
                System.out.println("MRST" + DEL + dbSize + DEL + mrst.getNoModifications() + DEL + mrst.getNoPopulationAccesses() + DEL + mrst.getNoRandom() + DEL + (sizeMrst / 1e7) + DEL + (missMrst / 1e7));
                System.out.println("CAR" + DEL + dbSize + DEL + car.getNoModifications() + DEL + car.getNoPopulationAccesses() + DEL + car.getNoRandom() + DEL + (sizeCar / 1e7) + DEL + (missCar / 1e7));
                System.out.println("CARWOR" + DEL + dbSize + DEL + carwor.getNoModifications() + DEL + carwor.getNoPopulationAccesses() + DEL + carwor.getNoRandom() + DEL + (sizeCarwor / 1e7) + DEL + (missCarwor / 1e7));
                System.out.println("RP" + DEL + dbSize + DEL + rp.getNoModifications() + DEL + rp.getNoPopulationAccesses() + DEL + rp.getNoRandom() + DEL + (sizeRp / 1e7) + DEL + (missRp / 1e7));

                // The measured time covers loading, all operations and the printing of the result
                // rows.
                timer.stop();
                System.out.println("# Finished dbsize=" + dbSize + ", rep=" + (rep + 1) + ". Execution time of this run: " + timer + ".");
                System.out.flush();
            }
        }
    }

    /**
     * Evaluates the impact of large clustered deletions and/or insertions on the sample size
     */
    private void test4() {

        //Config
        int targetSize = 100000;
        int minSize = 80000;
        int startAfter = 10000000;
        // Counted in tuple ids rather than loop steps: the loop advances by clusterSize, so it
        // runs noOperations / clusterSize times, for example 8 times for a cluster size of 2^20.
        int noOperations = (1 << 23); //Number of operations after the initial startAfter insertions
        // Powers of two from 1 to 2^20; each one divides 2^23, so the last cluster ends exactly at
        // startAfter + noOperations.
        Integer[] clusterSizes = {1, 1 << 1, 1 << 2, 1 << 3, 1 << 4, 1 << 5, 1 << 6, 1 << 7, 1 << 8, 1 << 9, 1 << 10, 1 << 11, 1 << 12, 1 << 13, 1 << 14, 1 << 15, 1 << 16, 1 << 17, 1 << 18, 1 << 19, 1 << 20};
        int repetitions = 25;


        /*
         * Initialization
         */
        System.out.println("# -- sampling.reservoir.evaluation.PhdThesisEvaluation.test4()");
        System.out.println("# Evaluates the impact of clustered insertions and deletions on the sample size");
        System.out.println("#");
        System.out.println("# targetSize    = " + targetSize);
        System.out.println("# startAfter    = " + startAfter);
        System.out.println("# noOperations  = " + noOperations);
        System.out.println("# repetitions   = " + repetitions);
        System.out.println("# cluster sizes = " + arrayToString(clusterSizes));
        System.out.println("# minSize       = " + minSize);
        System.out.println("#");
        System.out.println("# ALGORITHM " + DEL + "CLUSTERSIZE" + DEL + "NOSAMPLE" + DEL + "NOPOP" + DEL + "NORANDOM" + DEL + "AVGSIZE" + DEL + "AVGMISS");

        for (int rep = 0; rep < repetitions; rep++) {

            for (Integer size : clusterSizes) {

                int clusterSize = size;

                RandomPairingSample rp = new RandomPairingSample(null, targetSize, random);
                // rpr is maintained like rp but is also rebuilt when it falls below minSize, while
                // rp never is.
                RandomPairingSample rpr = new RandomPairingSample(null, targetSize, random);
                ReservoirSample mrsr = new ReservoirSample(null, targetSize, random);
                StrawManReservoirSample mrst = new StrawManReservoirSample(null, targetSize, random);
                CARSample car = new CARSample(null, targetSize, random);
                ReservoirSample carwor = new ReservoirSample(null, targetSize, random);


                Timer timer = new Timer();
                timer.start();

                long sizeRp = 0;
                long missRp = 0;
                long sizeRpr = 0;
                long missRpr = 0;
                long sizeMrsr = 0;
                long missMrsr = 0;
                long sizeMrst = 0;
                long missMrst = 0;
                long sizeCar = 0;
                long missCar = 0;
                long sizeCarwor = 0;
                long missCarwor = 0;
                int count = 0;
                // Capacity covers the largest the list can become, since each operation adds at
                // most one tuple.
                List<Tuple> population = new ArrayList<>(startAfter + noOperations);
                //Init
                for (int i = 0; i < startAfter; i++) {

                    Tuple t = TupleFactory.getFixedSchemaTuple(i);

                    population.add(t);

                    rp.add(t);
                    rpr.add(t);
                    mrsr.add(t);
                    mrst.add(t);
                    carwor.add(t);

                }

                // CARSample is filled in bulk from the loaded population, as in test1.
                car.quickfill(population);

                //Clear performance counters
                rp.clearPerformanceCounters();
                rpr.clearPerformanceCounters();
                mrsr.clearPerformanceCounters();
                mrst.clearPerformanceCounters();
                car.clearPerformanceCounters();
                carwor.clearPerformanceCounters();

                //Start performing operations
                for (int i = startAfter; i < startAfter + noOperations; i += clusterSize) {

                    //Randomly select insert or delete
                    if (population.size() > clusterSize && random.nextInt(2) == 0) {
                        //DELETE

                        for (int j = 0; j < clusterSize; j++) {

                            //Randomly delete tuple
                            int index = random.nextInt(population.size());
                            // A whole cluster of random swap-removes; this branch runs only when
                            // the population holds more than clusterSize tuples, so a cluster
                            // cannot empty the list.
                            Tuple t = population.set(index, population.get(population.size() - 1));
                            population.remove(population.size() - 1);

                            rp.remove(t);
                            rpr.remove(t);
                            mrsr.remove(t);
                            mrst.remove(t);
                            car.remove(t, population);
                            carwor.remove(t);
                        }

                        //refill carwor
                        carwor.refill(population);

                        // Refill and rebuild checks happen once per cluster, after all its
                        // deletions, so within a large cluster a sample can fall well below
                        // minSize before being rebuilt.
                        if (rpr.size() < minSize && minSize < population.size()) {
                            rpr.recompute(population);
                        }

                        if (mrsr.size() < minSize && minSize < population.size()) {
                            mrsr.recompute(population);
                        }

                        if (mrst.size() < minSize && minSize < population.size()) {
                            mrst.recompute(population);
                        }

                    } else {
                        //Insert

                        for (int j = 0; j < clusterSize; j++) {

                            // Ids i+j for j below clusterSize fill the gap up to the next i, so
                            // inserted ids stay unique.
                            Tuple t = TupleFactory.getFixedSchemaTuple(i + j);

                            population.add(t);

                            rp.add(t);
                            rpr.add(t);
                            mrsr.add(t);
                            mrst.add(t);
                            car.add(t);
                            carwor.add(t);
                        }
                    }

                    // Sizes are recorded once per cluster rather than once per tuple.
                    int maxSize = Math.min(targetSize, population.size());

                    sizeRp += rp.size();
                    missRp += maxSize - rp.size();

                    sizeRpr += rpr.size();
                    missRpr += maxSize - rpr.size();

                    sizeMrsr += mrsr.size();
                    missMrsr += maxSize - mrsr.size();

                    sizeMrst += mrst.size();
                    missMrst += maxSize - mrst.size();

                    sizeCar += car.netSize();
                    missCar += maxSize - car.netSize();

                    sizeCarwor += carwor.size();
                    missCarwor += maxSize - carwor.size();

                    // count is the number of clusters processed and serves as the divisor of the
                    // averages below.
                    count++;
                }

                // Averages are taken per cluster step, dividing by count instead of by
                // noOperations.
                System.out.println("RP" + DEL + clusterSize + DEL + rp.getNoModifications() + DEL + rp.getNoPopulationAccesses() + DEL + rp.getNoRandom() + DEL + (sizeRp / (double) (count)) + DEL + missRp / (double) (count));
                System.out.println("RPR" + DEL + clusterSize + DEL + rpr.getNoModifications() + DEL + rpr.getNoPopulationAccesses() + DEL + rpr.getNoRandom() + DEL + (sizeRpr / (double) (count)) + DEL + missRpr / (double) (count));
                System.out.println("MRSR" + DEL + clusterSize + DEL + mrsr.getNoModifications() + DEL + mrsr.getNoPopulationAccesses() + DEL + mrsr.getNoRandom() + DEL + (sizeMrsr / (double) (count)) + DEL + missMrsr / (double) (count));
                System.out.println("MRST" + DEL + clusterSize + DEL + mrst.getNoModifications() + DEL + mrst.getNoPopulationAccesses() + DEL + mrst.getNoRandom() + DEL + (sizeMrst / (double) (count)) + DEL + missMrst / (double) (count));
                System.out.println("CAR" + DEL + clusterSize + DEL + car.getNoModifications() + DEL + car.getNoPopulationAccesses() + DEL + car.getNoRandom() + DEL + (sizeCar / (double) (count)) + DEL + missCar / (double) (count));
                System.out.println("CARWOR" + DEL + clusterSize + DEL + carwor.getNoModifications() + DEL + carwor.getNoPopulationAccesses() + DEL + carwor.getNoRandom() + DEL + (sizeCarwor / (double) (count)) + DEL + missCarwor / (double) (count));

                timer.stop();
                System.out.println("# Finished clustersize=" + clusterSize + ", rep=" + (rep + 1) + ". Execution time of this run: " + timer + ".");
                System.out.flush();
            }
        }
    }

    /**
     * Evaluates the resizing algorithm
     */
    public void test5() {

        //Config
        int N = 1000000;
        // tas[i] is paired with ds[i] by index, so three settings are run per repetition rather
        // than all combinations.
        Double[] tas = new Double[]{20d, 50d, 90d};
        double tb = 1; //Time to perform operation in the backing sample

        int M = 100000; //Desired size of the backing sample
        int Mp = 200000; //Desired enlarged size of the sample
        double p = 0.6; //Probability of inserting the new tuple. (Pr insert)

        int reps = 100;

        // Each value is passed as the third argument of enlarge for the matching ta.
        Integer[] ds = new Integer[]{1, 517745, 990227};


        /*
         * IMPLEMENTATION
         */

        //Initialize
        System.out.println("# -- sampling.reservoir.evaluation.PhdThesisEvaluation.test5()");
        System.out.println("# Evaluates the resizing algorithm");
        System.out.println("#");
        System.out.println("# M             = " + M);
        System.out.println("# Mp            = " + Mp);
        System.out.println("# N             = " + N);
        System.out.println("# ta            = " + arrayToString(tas));
        System.out.println("# tb            = " + tb);
        System.out.println("# p             = " + p);
        System.out.println("# d             = " + arrayToString(ds));
        System.out.println("# reps          = " + reps);
        System.out.println("#");
        System.out.println("# ta " + DEL + "d" + DEL + "NO1" + DEL + "T1" + DEL + "NO2" + DEL + "T2" + DEL + "T");

        //Initialize population
        List<Tuple> population = new ArrayList<>(N);
        // Population values 1 to N are IntegerValue objects stored as Tuples.
        for (int i = 1; i <= N; i++) {
            population.add(new IntegerValue(i));
        }

        //Initialize sample
        RandomPairingSample sample = new RandomPairingSample(M, random);


        // The same sample object is reused for every run; clear(M) below resets it before each
        // refill.
        for (int r = 1; r <= reps; r++) {
            //Execute
            for (int i = 0; i < tas.length; i++) {

                //Setup experiment
                double ta = tas[i];
                int d = ds[i];
                // Order matters: reset to size M, load the whole population, then enlarge to Mp
                // with the chosen d.
                sample.clear(M);
                sample.addAll(population);
                sample.enlarge(Mp, population, d);

                // no1 is read right after enlarge and holds whatever population accesses the
                // counters show after clear, addAll and enlarge.
                int no1 = sample.getNoPopulationAccesses();

                //Count the operations needed until the population has grown by the uncompensated deletions

                int dp = sample.getNoUncompensatedDeletions();
                // Random walk of the population size: each step adds one with probability p and
                // removes one otherwise, until the size has grown by dp. With p = 0.6 the drift is
                // 0.2 per step, so this takes about five operations per uncompensated deletion on
                // average; if dp is 0 the loop does not run.
                int Np = N; //Number of tuples in the population
                int no2 = 0; //Number of operations so far
                while (Np < N + dp) {
                    // An empty population always receives an insert.
                    if (random.nextDouble() < p || Np == 0) { //Insert
                        Np++;
                    } else { //Delete
                        Np--;
                    }
                    no2++;
                }

                //Outcome
                double t1 = (no1) * ta / 1000000;
                double t2 = (no2) * tb / 1000000;
                double t = t1 + t2;

                System.out.println(ta + DEL + d + DEL + no1 + DEL + t1 + DEL + no2 + DEL + t2 + DEL + t);
            }
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {

        //RUN EVALUATION
        PhdThesisEvaluation myEval = new PhdThesisEvaluation();
        // run is inherited from EvaluationTUI and receives the command line arguments.
        myEval.run(args);

    }
}
