package tests.sampling.window;

import data.functions.ColumnValueFunction;
import data.structures.Operation;
import data.structures.Sequence;

import evaluation.generators.FromSequenceSampleGenerator;

import junit.framework.JUnit4TestAdapter;

import math.UniformityTest;
import math.random.MyRandom;

import org.junit.Test;

import sampling.window.BoundedPrioritySampleWOR;

public class BoundedWindowSampleTest {

	@Test
	public void constant() {
		
		
		// Generate sequence:
		// seq1 ends with: (id=3, ra=3) (exp=2)
		// k = 1
		
		// seq2 generates items in the following sequence:
		// (id=4, ra=4) (exp=1)
		// (id=5, ra=5) (exp=2)
		
		int k = 1;
		int w = 2;
		int l = 5;
		
		// Each Sequence holds inserts for the given inclusive id range, and seq plays seq1 before
		// seq2.
		Sequence seq1 = new Sequence(Operation.Type.INSERT, 1, 3);
		Sequence seq2 = new Sequence(Operation.Type.INSERT, 4, 5);
		
		Sequence seq = new Sequence();
		seq.append(seq1);
		seq.append(seq2);
		
		// choose a random seed
		int seed = MyRandom.getInstance().nextInt();	
		BoundedPrioritySampleWOR sample = new BoundedPrioritySampleWOR(k, new ColumnValueFunction(0), w, new MyRandom(seed));
		// Uniformity is measured over seq2's items only. seq1 just fills the window before them.
		UniformityTest.testUniformity(seq2.computeDataset(), new FromSequenceSampleGenerator(sample, seq), 0, 1, 100000);
		
		System.out.println("----");
	}


	@Test
	public void slowdown() {
		
		// Generate sequence:
		// seq1 Generates items in the following sequence with k multiplicity:
		// (id=7, ra=7) (exp=6) up to (id=18, ra=18) (exp=16)
		// k = 2
		
		// seq2 generates items in the following sequence:
		// (id=20, ra=20) (exp=18) 
		// (id=22, ra=22) (exp=20) 
		// (id=24, ra=24) (exp=22)
		
		int k = 2;
		int w = 6;
		
		Sequence seq1 = new Sequence();
		// Single-item ranges allow gaps: after 12 the ids step by 2, a slower arrival rate than in
		// the first part.
		seq1.append(new Sequence(Operation.Type.INSERT, 7, 7));
		seq1.append(new Sequence(Operation.Type.INSERT, 8, 8));
		seq1.append(new Sequence(Operation.Type.INSERT, 9, 9));
		seq1.append(new Sequence(Operation.Type.INSERT, 10, 10));
		seq1.append(new Sequence(Operation.Type.INSERT, 11, 11));
		seq1.append(new Sequence(Operation.Type.INSERT, 12, 12));
		seq1.append(new Sequence(Operation.Type.INSERT, 14, 14));
		seq1.append(new Sequence(Operation.Type.INSERT, 16, 16));		
		seq1.append(new Sequence(Operation.Type.INSERT, 18, 18));
		
		Sequence seq2 = new Sequence();
		seq2.append(new Sequence(Operation.Type.INSERT, 20, 20));
		seq2.append(new Sequence(Operation.Type.INSERT, 22, 22));
		seq2.append(new Sequence(Operation.Type.INSERT, 24, 24));
		
		Sequence seq = new Sequence();
		seq.append(seq1);
		seq.append(seq2);
		
		// choose a random seed
		int seed = MyRandom.getInstance().nextInt();
		BoundedPrioritySampleWOR sample = new BoundedPrioritySampleWOR(k, new ColumnValueFunction(0), w, new MyRandom(seed));
		// Same check as constant, with k passed where constant passes 1.
		UniformityTest.testUniformity(seq2.computeDataset(), new FromSequenceSampleGenerator(sample, seq), 0, k, 100000);
		
		System.out.println("----");
	}

	/**
	 * Suite.
	 * 
	 * @return the test
	 */
	public static junit.framework.Test suite() {
		// Lets JUnit 3 style runners execute these JUnit 4 annotated tests.
		return new JUnit4TestAdapter(BoundedWindowSampleTest.class);
	}


}
