/*
 * Contract for objects that produce a value of type T on demand.
 */
package evaluation.generators;

public interface Generator<T> {
    public T generate();
}
