/*
 * Checks a Bernoulli sample with rate q: three tests build insert and delete sequences and pass
 * the sample, the sequence, the count of tuples left, q and 100000 repetitions to
 * UniformityTest.testUniformityBinomial. A fourth test adds a repeated tuple and checks the
 * compressed sample's counts.
 */
package tests.sampling.bernoulli;

import static org.junit.Assert.assertEquals;

import data.structures.Operation;
import data.structures.Sequence;
import data.type.IntegerValue;
import data.type.Tuple;

import junit.framework.JUnit4TestAdapter;

import math.UniformityTest;

import org.junit.Test;

import sampling.bernoulli.BernoulliSample;

public class BernoulliSampleTest {
	@Test
	public void uniformityInsert() {
		final int INS = 10;
		double q = 0.4;
		
		// Inserts ids 1 through INS, so all 10 tuples remain and INS is the expected count below.
		Sequence seq = new Sequence(Operation.Type.INSERT, 1, INS);
		
		BernoulliSample sample = new BernoulliSample(q);
		
		UniformityTest.testUniformityBinomial(sample, seq, INS, q, 100000);
	}
	
	@Test
	public void uniformityDelete() {
		final int INS = 15;
		final int DEL = 5;
		double q = 0.4;
		
		Sequence seq = new Sequence(Operation.Type.INSERT, 1, INS);
		// Deletes ids 1 through 5, all of which were inserted above.
		seq.append(new Sequence(Operation.Type.DELETE, 1, DEL));
		
		BernoulliSample sample = new BernoulliSample(q);
		
		// 15 inserted minus 5 deleted leaves 10.
		UniformityTest.testUniformityBinomial(sample, seq, 10, q, 100000);
	}
	
	@Test
	public void uniformityDeleteInsert() {
		final int INS1 = 15;
		final int DEL = 5;
		final int INS2 = 3;
		double q = 0.4;
		
		Sequence seq = new Sequence(Operation.Type.INSERT, 1, INS1);
		seq.append(new Sequence(Operation.Type.DELETE, 1, DEL));
		// Ids continue at 16..18, so they do not reuse ids 1..15.
		seq.append(new Sequence(Operation.Type.INSERT, INS1+1, INS1+INS2));
		
		BernoulliSample sample = new BernoulliSample(q);
		
		// 15 - 5 + 3 = 13 tuples remain.
		UniformityTest.testUniformityBinomial(sample, seq, 13, q, 100000);
	}
	
	/**
	 * Wraps the JUnit 4 tests so JUnit 3 style runners can run them.
	 */
	public static junit.framework.Test suite() {
		return new JUnit4TestAdapter(BernoulliSampleTest.class);
	}

	@Test
	public void compressedSampleCountsRepeatedTuples() {
		// q = 1 keeps every tuple, so the sample list is [1, 1, 2].
		BernoulliSample sample = new BernoulliSample(1.0);
		Tuple t = new IntegerValue(1);
		sample.add(t);
		sample.add(t);
		sample.add(new IntegerValue(2));
		// Tuple 1 maps to a count of 2, while compressedSize counts the two distinct tuples, 1 and
		// 2.
		assertEquals(2, sample.getCompressedSample().get(t).count());
		assertEquals(2, sample.compressedSize());
	}
}
