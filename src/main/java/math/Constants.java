package math;

/**
 * Numerical constants.
 */
public class Constants {

	/** Machine epsilon: the distance from 1.0 to the next larger double. */
	public static final double MACHEPS = Math.ulp(1.0);

}
