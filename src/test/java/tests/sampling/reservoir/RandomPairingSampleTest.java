/*
 * Checks that RandomPairingSample yields uniform samples after inserts, deletes, merges, size
 * reductions and enlargement. Each test builds one or more Sequence batches of insert and delete
 * operations over integer id ranges. It feeds them to a sample, either directly or through a
 * SampleGenerator that rebuilds the samples on every call, and hands the result to UniformityTest
 * with 100000 repetitions. Tests where the sample must be full use testUniformityFixed with the
 * sample bound; tests whose batches include deletions use testUniformityHypergeometric with two
 * dataset sizes and the bound. Every sample comes from newSample, which applies the two flags of
 * the current parameter row.
 */
package tests.sampling.reservoir;

import data.structures.Operation;
import data.structures.Sequence;
import data.type.Tuple;

import evaluation.generators.SampleGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import junit.framework.JUnit4TestAdapter;

import math.UniformityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

import sampling.reservoir.RandomPairingSample;

@RunWith(value = Parameterized.class)
public class RandomPairingSampleTest {

    private boolean useSkipRs, useSkipSeq;

    @Parameterized.Parameters
    public static Collection<Boolean[]> data() {
        // Only one row, so every test runs once with both skip flags off.
        return Arrays.asList(new Boolean[][]{
                    {false, false}
                }
        );
    }

    public RandomPairingSampleTest(boolean useSkipRs, boolean useSkipSeq) {
        this.useSkipRs = useSkipRs;
        this.useSkipSeq = useSkipSeq;
    }

    /**
     * Every test builds its samples here so the parameter row's flags reach each one.
     */
    private RandomPairingSample newSample(int M) {
        RandomPairingSample sample = new RandomPairingSample(M);
        sample.setUseSkipRs(useSkipRs);
        sample.setUseSkipSeq(useSkipSeq);
        return sample;
    }

    @Test
    public void uniformityInsert() {
        int INS = 10;
        int M = 5;

        // Inserts ids 1 to INS; with 10 items and a bound of 5 the sample should be full, so a
        // fixed-size check applies.
        Sequence seq = new Sequence(Operation.Type.INSERT, 1, INS);
        RandomPairingSample sample = newSample(M);
        UniformityTest.testUniformityFixed(sample, seq, M, 100000);
    }

    @Test
    public void uniformityDelete() {
        int INS = 15;
        int DEL = 5;
        int M = 5;

        Sequence seq = new Sequence(Operation.Type.INSERT, 1, INS);
        seq.append(new Sequence(Operation.Type.DELETE, 1, DEL));

        RandomPairingSample sample = newSample(M);
        // The first size is the count before the deletions (15), the second the count left (10).
        UniformityTest.testUniformityHypergeometric(sample, seq, INS, INS - DEL, M, 100000);
    }

    @Test
    public void uniformityDeleteInsert() {
        int INS1 = 15;
        int DEL = 5;
        int INS2 = 3;
        int M = 5;

        Sequence seq = new Sequence(Operation.Type.INSERT, 1, INS1);
        seq.append(new Sequence(Operation.Type.DELETE, 1, DEL) );
        seq.append(new Sequence(Operation.Type.INSERT, INS1+1, INS1+INS2) );

        RandomPairingSample sample = newSample(M);
        // d counts deletions not offset by later inserts: max(0, 5 - 3) = 2, so the sizes passed
        // are N + d = 15 and N = 13.
        int N = INS1 - DEL + INS2; 
        int d = Math.max(0, DEL - INS2);
        UniformityTest.testUniformityHypergeometric(sample, seq, N+d, N, M, 100000);
    }

    @Test
    public void uniformityMergeInsert() {

        int M = 5;
        int INS1 = M+1;
        int INS2 = M+2;

        final Sequence seq1 = new Sequence(Operation.Type.INSERT, 1, INS1);
        // Ids continue from INS1 + 1 so the two batches do not overlap, and each batch (6 and 7
        // items) is larger than M.
        final Sequence seq2 = new Sequence(Operation.Type.INSERT, INS1+1, INS1+INS2);

        final RandomPairingSample sample1 = newSample(M);
        final RandomPairingSample sample2 = newSample(M);

        // The generator reuses the same two samples, clearing each before replaying its batch, so
        // every call builds a fresh merge.
        SampleGenerator gen = new SampleGenerator() {

            @Override
            public RandomPairingSample generate() {

                sample1.clear();
                sample1.apply(seq1);

                sample2.clear();
                sample2.apply(seq2);

                return sample1.merge(sample1, sample2);
            }
        };

        // The expected population is the union of the datasets left by both batches.
        Set<Tuple> dataset = new HashSet<Tuple>();
        dataset.addAll(seq1.computeDataset());
        dataset.addAll(seq2.computeDataset());

        UniformityTest.testUniformityFixed(dataset, gen, M, 100000);
    }

    @Test
    public void uniformityMergeDelete() {

        int M = 5;
        // With M = 5, seq1 inserts 13 and deletes 7, leaving 6, and seq2 inserts 11 and deletes 4,
        // leaving 7.
        int INS1 = 2*M+3;
        int DEL1 = INS1-M-1;
        int INS2 = 2*M+1;
        int DEL2 = M-1;

        final Sequence seq1 = new Sequence(Operation.Type.INSERT, 1, INS1);
        seq1.append( new Sequence(Operation.Type.DELETE, 1, DEL1) );
        final Sequence seq2 = new Sequence(Operation.Type.INSERT, INS1+1, INS1+INS2);
        seq2.append( new Sequence(Operation.Type.DELETE, INS1+1, INS1+DEL2) );

        final RandomPairingSample sample1 = newSample(M);
        final RandomPairingSample sample2 = newSample(M);

        SampleGenerator gen = new SampleGenerator() {

            @Override
            public RandomPairingSample generate() {

                sample1.clear();
                sample1.apply(seq1);

                sample2.clear();
                sample2.apply(seq2);

                return sample1.merge(sample1, sample2);
            }
        };

        Set<Tuple> dataset = new HashSet<Tuple>();
        dataset.addAll(seq1.computeDataset());
        dataset.addAll(seq2.computeDataset());

        int N = INS1 - DEL1 + INS2 - DEL2; 
        int d = DEL1 + DEL2;
        // No inserts follow the deletions, so the first size is INS1 + INS2 = 24, which equals N +
        // DEL1 + DEL2 = 13 + 11.
        UniformityTest.testUniformityHypergeometric(dataset, gen,
		INS1+INS2, N, M, 100000);
    }

    @Test
    public void uniformityMergeDeleteInsert() {

        int M = 5;
        int INS1 = 2*M+3;
        int DEL1 = INS1-M-1;
        int INS2 = 2*M+1;
        int DEL2 = M-1;
        // INS3 = 2 inserts come after the merge, fewer than the 11 pending deletions.
        int INS3 = M-3;

        final Sequence seq1 = new Sequence(Operation.Type.INSERT, 1, INS1);
        seq1.append( new Sequence(Operation.Type.DELETE, 1, DEL1) );
        final Sequence seq2 = new Sequence(Operation.Type.INSERT, INS1+1, INS1+INS2);
        seq2.append( new Sequence(Operation.Type.DELETE, INS1+1, INS1+DEL2) );
        final Sequence seq3 = new Sequence(Operation.Type.INSERT, INS1+INS2+1, INS1+INS2+INS3);

        final RandomPairingSample sample1 = newSample(M);
        final RandomPairingSample sample2 = newSample(M);

        SampleGenerator gen = new SampleGenerator() {

            @Override
            public RandomPairingSample generate() {

                sample1.clear();
                sample1.apply(seq1);

                sample2.clear();
                sample2.apply(seq2);

                // merge
                RandomPairingSample sample = sample1.merge(sample1, sample2);

                // apply batch
                sample.apply(seq3);

                return sample;
            }
        };

        Set<Tuple> dataset = new HashSet<Tuple>();
        dataset.addAll(seq1.computeDataset());
        dataset.addAll(seq2.computeDataset());
        dataset.addAll(seq3.computeDataset());

        // N = 6 + 7 + 2 = 15 and d = max(0, 11 - 2) = 9, so the first size passed is 24.
        int N = INS1 - DEL1 + INS2 - DEL2 + INS3; 
        int d = Math.max(0, DEL1 + DEL2 - INS3 );
        UniformityTest.testUniformityHypergeometric(dataset, gen,
		N+d, N, M, 100000);
    }

    @Test
    public void uniformityReduceInsert() {

        int M = 5;
        int INS1 = M+1;
        int INS2 = M+2;
        // Mp = 3; both the first batch (6) and the total (13) exceed it, so a fixed-size check
        // with Mp applies.
        int Mp = M-2;

        final Sequence seq1 = new Sequence(Operation.Type.INSERT, 1, INS1);
        final Sequence seq2 = new Sequence(Operation.Type.INSERT, INS1+1, INS1+INS2);

        final RandomPairingSample sample = newSample(M);

        SampleGenerator gen = new SampleGenerator() {

            @Override
            public RandomPairingSample generate() {
                // The one sample object is reused across calls, so each call starts from clear(M)
                // before reduce(Mp) is applied.
                sample.clear(M);
                sample.apply(seq1);
                sample.reduce(Mp);
                sample.apply(seq2);
                return sample;
            }
        };

        Set<Tuple> dataset = new HashSet<Tuple>();
        dataset.addAll(seq1.computeDataset());
        dataset.addAll(seq2.computeDataset());

        UniformityTest.testUniformityFixed(dataset, gen, Mp, 100000);
    }

    @Test
    public void uniformityReduceInsertDelete() {

        int M = 5;
        int INS1 = 2*M+3;
        int DEL1 = INS1-M-1;
        int INS2 = 2*M+1;
        int DEL2 = M-1;
        int Mp = M-2;

        final Sequence seq1 = new Sequence(Operation.Type.INSERT, 1, INS1);
        seq1.append( new Sequence(Operation.Type.DELETE, 1, DEL1) );
        final Sequence seq2 = new Sequence(Operation.Type.INSERT, INS1+1, INS1+INS2);
        seq2.append( new Sequence(Operation.Type.DELETE, INS1+1, INS1+DEL2) );

        final RandomPairingSample sample = newSample(M);

        SampleGenerator gen = new SampleGenerator() {

            @Override
            public RandomPairingSample generate() {
                sample.clear(M);
                sample.apply(seq1);
                sample.reduce(Mp);
                sample.apply(seq2);
                return sample;
            }
        };

        Set<Tuple> dataset = new HashSet<Tuple>();
        dataset.addAll(seq1.computeDataset());
        dataset.addAll(seq2.computeDataset());

        int N = INS1 - DEL1 + INS2 - DEL2; 
        // DEL1's 7 deletions are offset by INS2's 11 later inserts, while DEL2's 4 come after
        // them: d = max(7 - 11, 0) + 4 = 4 and N = 6 + 7 = 13, so the sizes are 17 and 13.
        int d = Math.max(DEL1 - INS2, 0) + DEL2;
        UniformityTest.testUniformityHypergeometric(dataset, gen,
		N+d, N, Mp, 100000);
    }

    @Test
    public void uniformityEnlargeInsert() {

        int INS1 = 6;
        int INS2 = 7;
        int d = 4;
        int M = 3;
        int Mp = M+2;

        final Sequence seq1 = new Sequence(Operation.Type.INSERT, 1, INS1);
        Set<Tuple> dataset1 = seq1.computeDataset();
        // enlarge receives the first batch's tuples as a list copied from the dataset set.
        final List<Tuple> dataset1l = new ArrayList<Tuple>(dataset1.size());
        dataset1l.addAll(dataset1);
        final Sequence seq2 = new Sequence(Operation.Type.INSERT, INS1+1, INS1+INS2);

        final RandomPairingSample sample = newSample(M);

        SampleGenerator gen = new SampleGenerator() {

            @Override
            public RandomPairingSample generate() {
                sample.clear(M);
                sample.apply(seq1);
                sample.enlarge(Mp, dataset1l, d);
                sample.apply(seq2);
                return sample;
            }
        };

        Set<Tuple> dataset = new HashSet<Tuple>();
        dataset.addAll(dataset1);
        dataset.addAll(seq2.computeDataset());

        // The max term adds only the part of d beyond the INS2 later inserts; with d = 4 and INS2
        // = 7 it is zero, so both sizes are 13 and the bound is Mp = 5.
        UniformityTest.testUniformityHypergeometric(dataset, gen, INS1+INS2+Math.max(0,d-INS2), INS1+INS2, Mp, 100000);
    }

    /**
     * Lets JUnit 3 style runners run these parameterized JUnit 4 tests.
     */
    public static junit.framework.Test suite() {
        return new JUnit4TestAdapter(RandomPairingSampleTest.class);
    }
}
