package exceptions;

/**
 * Thrown by operations that a class declares but does not support (yet). Unchecked, so that
 * overriding methods need no throws clause.
 */
public class NotImplementedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

}
