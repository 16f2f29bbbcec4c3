package math.random;

import data.type.Value;

// 
// Converts integers (uniformly random over 0..2^32 - 1 or, in Java, -2^31 .. 
// 2^31 - 1) into arbitrary value types (uniformly random over a user-specified
// range).
// 
public interface RandomNumberConverter {
    /**
     * The input is treated as unsigned. Implementations decide the value type.
     */
    public Value convert(int inputValue);
}
