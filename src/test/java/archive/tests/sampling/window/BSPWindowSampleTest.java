/*
 * Tests BSPWindowSample for uniformity by feeding an insert-only sequence through
 * FromSequenceSampleGenerator and comparing the resulting samples of size k against the dataset of
 * seq2 over 100000 runs.
 */
package archive.tests.sampling.window;

import archive.sampling.window.BSPWindowSample;

import data.functions.ColumnValueFunction;
import data.structures.Operation;
import data.structures.Sequence;

import evaluation.generators.FromSequenceSampleGenerator;

import junit.framework.JUnit4TestAdapter;

import math.UniformityTest;
import math.random.MyRandom;

import org.junit.Test;

public class BSPWindowSampleTest {

	@Test
	public void constant() {
		int k = 2; //number of samples
		int w = 10; //window size
		int l = 10;
		Sequence seq1 = new Sequence(Operation.Type.INSERT, 1, 0);
		Sequence seq2 = new Sequence(Operation.Type.INSERT, 1, w);
		Sequence seq = new Sequence();
		// The combined sequence is seq1 followed by seq2, but only the data of seq2 is given to
		// UniformityTest.
		seq.append(seq1);
		seq.append(seq2);
		// The seed is drawn from the shared instance so the sample gets its own generator.
		int seed = MyRandom.getInstance().nextInt();
		BSPWindowSample sample = new BSPWindowSample(k, new ColumnValueFunction(0), w, new MyRandom(seed));
		UniformityTest.testUniformity(seq2.computeDataset(),
				new FromSequenceSampleGenerator(sample, seq), 0, k, 100000);
		System.out.println("----");
	}

	@Test
	public void slowdown() {

	}

	public static junit.framework.Test suite() {
		return new JUnit4TestAdapter(BSPWindowSampleTest.class);
	}
}
