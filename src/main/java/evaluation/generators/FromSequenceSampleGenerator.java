/*
 * Produces samples by emptying one shared Sample and applying a fixed Sequence to it.
 */
package evaluation.generators;

import data.structures.Sequence;

import sampling.Sample;

public class FromSequenceSampleGenerator implements SampleGenerator {
    private Sample sample;
    private Sequence seq;

    public FromSequenceSampleGenerator(Sample sample, Sequence seq) {
        this.sample = sample;
        this.seq = seq;
    }

    /**
     * Each call returns the same Sample object, overwriting earlier results.
     */
    @Override
    public Sample generate() {
        // Reset sample
        sample.clear();
        // Apply sequence to sample
        sample.apply(seq);
        // Return result
        return sample;
    }
}
