/*
 * Checks that the bounded Bernoulli sample with M = 1 and p = 0.9 yields a uniform sample over an
 * insert-only Sequence built with INS = 3, using UniformityTest on 100000 generated samples. The
 * suite method adapts the JUnit 4 class for JUnit 3 runners.
 */
package archive.tests.sampling.bernoulli;

import archive.sampling.bernoulli.PetersBoundedBernoulliSample;

import data.structures.Operation;
import data.structures.Sequence;

import evaluation.generators.FromSequenceSampleGenerator;

import junit.framework.JUnit4TestAdapter;

import math.UniformityTest;

import org.junit.Test;

public class PetersBoundedBernoulliSampleTest {

	@Test
	public void uniformityInsert() {
		int INS = 3;
		int M = 1; 
		double p = 0.9;
		Sequence seq = new Sequence(Operation.Type.INSERT, 1, INS);
		PetersBoundedBernoulliSample sample = new PetersBoundedBernoulliSample(M, p);
		UniformityTest.testUniformity(seq.computeDataset(),
				new FromSequenceSampleGenerator(sample, seq), 0, 1, 100000);
	}

	public static junit.framework.Test suite() {
		return new JUnit4TestAdapter(PetersBoundedBernoulliSampleTest.class);
	}
}
