package sampling.window;

import sampling.Sample;

/**
 * A sample over a sliding window whose reference time is moved explicitly
 * through the advanceTime method. The reference time must not decrease.
 * 
 */
public interface WindowSample extends Sample {

    /**
     * Update the reference time of a sliding window sample, to time "t".
     * 
     * @param t
     */
    public void advanceTime(double t);
}
