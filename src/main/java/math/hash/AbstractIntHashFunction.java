/*
 * Lets integer hash functions hash any object by reducing it to an int and passing that to the
 * subclass's hash(int). Short, Integer and IntegerValue keys use their int value, and other keys
 * use a Rabin hash.
 */
package math.hash;

import data.type.IntegerValue;

import java.io.IOException;

public abstract class AbstractIntHashFunction implements IntHashFunction {

    public int hash(Object key) {
        if (key == null)
            throw new NullPointerException("key must not be null");
        if (key instanceof Short) {
            return hash(((Short) key).intValue());
        } else if (key instanceof Integer) {
            return hash(((Integer) key).intValue());
        } else if (key instanceof IntegerValue) {
            return hash(((IntegerValue) key).getInt());
        } else {
            int hash;
            try {
                hash = hash((int) RabinHash.getInstance().hash(key));
            } catch (IOException e) {
                hash = hash(key.hashCode());
            }
            return hash;
        }
    }

}
