/*
 * Checks that ReservoirSample yields uniform samples after a run of inserts, after inserts
 * followed by deletes, after further inserts, and after merging two samples. Each test replays
 * Sequence batches of id-range operations and passes the sample or a SampleGenerator to
 * UniformityTest. It uses a fixed-size check when only inserts occur and a hypergeometric check
 * with two dataset sizes once deletions happen.
 */
package tests.sampling.reservoir;

import data.structures.Operation;
import data.structures.Sequence;
import data.type.Tuple;

import evaluation.generators.SampleGenerator;

import java.util.HashSet;
import java.util.Set;

import junit.framework.JUnit4TestAdapter;

import math.UniformityTest;

import org.junit.Test;

import sampling.reservoir.ReservoirSample;

public class ReservoirSampleTest {

    @Test
    public void uniformityInsert() {
        int INS = 10;
        int M = 5;

        Sequence seq = new Sequence(Operation.Type.INSERT, 1, INS);
        ReservoirSample sample = new ReservoirSample(M);
        // Ten inserts against a bound of 5 fill the sample, so its size is fixed at M.
        UniformityTest.testUniformityFixed(sample, seq, M, 100000);
    }

    @Test
    public void uniformityDelete() {
        int INS = 15;
        int DEL = 5;
        int M = 5;

        Sequence seq = new Sequence(Operation.Type.INSERT, 1, INS);
        seq.append(new Sequence(Operation.Type.DELETE, 1, DEL));

        ReservoirSample sample = new ReservoirSample(M);
        // Sizes are 15 before and 10 after the deletions.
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

        ReservoirSample sample = new ReservoirSample(M);
        // Unlike the random-pairing version, the sizes passed leave out the INS2 later inserts: 15
        // and 15 - 5 = 10, even though 13 items remain.
        int N = INS1 - DEL; 
        UniformityTest.testUniformityHypergeometric(sample, seq, INS1, N, M, 100000);
    }

    @Test
    public void uniformityMerge() {

        int M = 5;
        // Both batches (6 and 7 items) exceed M, so each sample is full before the merge.
        int INS1 = M+1;
        int INS2 = M+2;

        final Sequence seq1 = new Sequence(Operation.Type.INSERT, 1, INS1);
        final Sequence seq2 = new Sequence(Operation.Type.INSERT, INS1+1, INS1+INS2);

        final ReservoirSample sample1 = new ReservoirSample(M);
        final ReservoirSample sample2 = new ReservoirSample(M);

        // Each call clears and refills both samples before merging, so no state carries over
        // between repetitions.
        SampleGenerator gen = new SampleGenerator() {

            @Override
            public ReservoirSample generate() {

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

        UniformityTest.testUniformityFixed(dataset, gen, M, 100000);
    }

    /**
     * Lets JUnit 3 style runners run these JUnit 4 tests.
     */
    public static junit.framework.Test suite() {
        return new JUnit4TestAdapter(ReservoirSampleTest.class);
    }
}
