package math.random;

import data.type.DoubleValue;

// 
// Converts integers (uniformly random over 0..2^32 - 1 or, in Java, -2^31 .. 
// 2^31 - 1) into floating-point values (uniformly random over a user-specified
// range). The bounds can be specified to be inclusive or exclusive.
// 
public class DoubleRandomNumberConverter implements RandomNumberConverter {
    // Pre-initialized converters for various bounds
    public static final RandomNumberConverter I0_I1 = new DoubleRandomNumberConverter(0.0, true, 1.0, true);
    public static final RandomNumberConverter I0_E1 = new DoubleRandomNumberConverter(0.0, true, 1.0, false);
    public static final RandomNumberConverter E0_I1 = new DoubleRandomNumberConverter(0.0, false, 1.0, true);
    public static final RandomNumberConverter E0_E1 = new DoubleRandomNumberConverter(0.0, false, 1.0, false);

    // Constants
    private static final long UNSIGNED_INT_MAX_VALUE = 4294967295L;

    // Instance variables
    private double lowerBound;
    private boolean lowerBoundInclusive;
    private double upperBound;
    private boolean upperBoundInclusive;
    
    // 
    // Constructs a random number converter for the specified bounds
    // 
    // @param lowerBound the lower bound
    // @param lowerBoundInclusive indicates whether the lower bound is inclusive
    // @param upperBound the upper bound
    // @param upperBoundInclusive indicates whether the upper bound is inclusive
    // 
    public DoubleRandomNumberConverter(double lowerBound, boolean lowerBoundInclusive,
                                       double upperBound, boolean upperBoundInclusive) {
        if (lowerBound >= upperBound) {
            throw new IllegalArgumentException("the lower bound has to be less than the upper bound");
        }
        this.lowerBound = lowerBound;
        this.lowerBoundInclusive = lowerBoundInclusive;
        this.upperBound = upperBound;
        this.upperBoundInclusive = upperBoundInclusive;
    }
    
    // 
    // Converts the input into the specified range.
    // 
    // @param inputValue the input
    // @return the output
    // 
    public DoubleValue convert(int inputValue) {
        // Moves the signed input onto 0..2^32 - 1: Integer.MIN_VALUE becomes 0 and
        // Integer.MAX_VALUE becomes 4294967295. This needs long arithmetic.
        long unsignedValue = inputValue;
        unsignedValue -= Integer.MIN_VALUE;
        // With an exclusive lower bound the numerator starts at 1, so an input of 0 can no longer
        // map onto lowerBound.
        if (!lowerBoundInclusive) {
            unsignedValue += 1;
        }
        // The denominator grows by one for each exclusive bound, so the largest numerator falls
        // just short of 1. With both bounds exclusive, inputs give 1..2^32 over 2^32 + 1.
        long range = UNSIGNED_INT_MAX_VALUE;
        if (!lowerBoundInclusive) {
            range += 1;
        }
        if (!upperBoundInclusive) {
            range += 1;
        }
        // The long is below 2^53, so the cast to double is exact.
        double doubleValue = ((double)unsignedValue) / range;
        doubleValue *= upperBound - lowerBound;
        return new DoubleValue(doubleValue + lowerBound);
    }

    // Main, useful for testing
    public static final void main(String[] args) {
        DoubleRandomNumberConverter nc = new DoubleRandomNumberConverter(0.0, true, 1.0, true);
        System.out.println("[0:1]   : " + nc.convert(Integer.MIN_VALUE) + " " + nc.convert(Integer.MAX_VALUE));
        nc = new DoubleRandomNumberConverter(0.0, false, 1.0, true);
        System.out.println("(0:1]   : " + nc.convert(Integer.MIN_VALUE) + " " + nc.convert(Integer.MAX_VALUE));
        nc = new DoubleRandomNumberConverter(0.0, true, 1.0, false);
        System.out.println("[0:1)   : " + nc.convert(Integer.MIN_VALUE) + " " + nc.convert(Integer.MAX_VALUE));
        nc = new DoubleRandomNumberConverter(0.0, false, 1.0, false);
        System.out.println("(0:1)   : " + nc.convert(Integer.MIN_VALUE) + " " + nc.convert(Integer.MAX_VALUE));
        nc = new DoubleRandomNumberConverter(-10.0, true, 20.0, true);
        System.out.println("(-10:20): " + nc.convert(Integer.MIN_VALUE) + " " + nc.convert(Integer.MAX_VALUE));
    }
}
