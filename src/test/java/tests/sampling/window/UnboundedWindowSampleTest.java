/*
 * Builds a stream of inserts 1–4 followed by 5–7 and feeds it to a PrioritySampleWOR of size 2 and
 * window 3. It then checks with UniformityTest, over 100000 runs, the samples drawn against the
 * dataset of the later three items.
 */
package tests.sampling.window;

import data.functions.ColumnValueFunction;
import data.structures.Operation;
import data.structures.Sequence;

import evaluation.generators.FromSequenceSampleGenerator;

import junit.framework.JUnit4TestAdapter;

import math.UniformityTest;

import org.junit.Test;

import sampling.window.PrioritySampleWOR;

public class UnboundedWindowSampleTest {

	@Test
    public void constant() {
		
		int k = 2;
		int w = 3;
		int l = 7;
		
		Sequence seq1 = new Sequence(Operation.Type.INSERT, 1, 4);
		Sequence seq2 = new Sequence(Operation.Type.INSERT, 5, 7);
		
		Sequence seq = new Sequence();
		seq.append(seq1);
		seq.append(seq2);
		
		// w equals the three items of seq2, whose dataset serves as the reference population for
		// the check below.
		PrioritySampleWOR sample = new PrioritySampleWOR(k, new ColumnValueFunction(0), w);
		
	
		UniformityTest.testUniformityFixed(seq2.computeDataset(), new FromSequenceSampleGenerator(sample, seq), k, 100000);
		
		System.out.println("----");
	}

	@Test
    public void slowdown() {
		
		// TODO: create test sequence
		
	}
	
   
   /**
    * Suite.
    * 
    * @return the test
    */
   public static junit.framework.Test suite() {
       // Wraps the JUnit 4 class so that JUnit 3 style runners can run it.
       return new JUnit4TestAdapter(UnboundedWindowSampleTest.class);
   }

}
