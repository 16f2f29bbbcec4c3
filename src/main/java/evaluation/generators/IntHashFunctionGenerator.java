package evaluation.generators;

import math.hash.IntHashFunction;

/**
 * A generator for IntHashFunction objects.
 */
public interface IntHashFunctionGenerator extends Generator<IntHashFunction> {
}
