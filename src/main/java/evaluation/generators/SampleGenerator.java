package evaluation.generators;

import sampling.Sample;

/**
 * A generator for Sample objects.
 */
public interface SampleGenerator extends Generator<Sample> {
}
