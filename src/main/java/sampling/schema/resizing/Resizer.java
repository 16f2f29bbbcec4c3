package sampling.schema.resizing;

import java.sql.Connection;
import java.sql.SQLException;

import sampling.schema.ReferenceSampling;

/**
 * Implementations set the per-table sampling fractions of the sample and recompute it. The target
 * size belongs to the implementation.
 */
public interface Resizer {

    /** Asks to adjust the size of the current sample to a given target size.
     * @param sample The reference-based sample to resize
     * @param dryRun Whether to perform a dry run
     **/
    public void run(ReferenceSampling sample, Connection con, boolean dryRun) throws SQLException;
}
