package math.random;

import data.type.IntegerValue;

// 
// Converts integers (uniformly random over 0..2^32 - 1 or, in Java, -2^31 .. 
// 2^31 - 1) into uniformly distributed integer values (uniformly over 0..(n-1)).
// 
public class IntegerRandomNumberConverter implements RandomNumberConverter {
    // Constants
    private static final long UNSIGNED_INT_MAX_VALUE = 4294967295L;

    // instance variables
    private int upperBound;
    
    // 
    // Constructs a random number convereter that scales the integer value to
    // [0, n)
    // 
    // @param upperBound the scaling factor
    // 
    public IntegerRandomNumberConverter(int upperBound) {
        // No check is made here. An upperBound of 0 always yields 0.
        this.upperBound = upperBound;
    }
    
    // 
    // Converts the input. Note: inputValue will be treated as an unsigned int.
    // 
    // @param inputValue the input value
    // @return the scaled output
    // 
    public IntegerValue convert(int inputValue) {
        long unsignedValue = inputValue;
        unsignedValue -= Integer.MIN_VALUE;
        // The product is taken in long, and (2^31 - 1) * (2^32 - 1) stays below 2^63. Dividing by
        // 2^32 keeps the result under upperBound, e.g. 100 * 4294967295 / 4294967296 = 99.
        return new IntegerValue((int)((upperBound * unsignedValue) / (UNSIGNED_INT_MAX_VALUE + 1)));
    }
    
    // Main (for testing...)
    public static final void main(String[] args) {
        IntegerRandomNumberConverter nc = new IntegerRandomNumberConverter(100);
        System.out.println("[0:100)   : " + nc.convert(Integer.MIN_VALUE) + " " + nc.convert(Integer.MAX_VALUE));
    }
}
