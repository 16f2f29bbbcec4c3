/*
 * Immutable pairing of an insert or delete kind with a tuple; toString prefixes the tuple with "+"
 * for inserts and "-" for deletes.
 */
package data.structures;

import data.type.Tuple;

public class Operation {

	public enum Type {
		INSERT, DELETE
	}

	private final Type type;
	private final Tuple value;

	public Operation(Type type, Tuple value) {
		this.type = type;
		this.value = value;
	}

	public Type getType() {
		return type;
	}

	public Tuple getValue() {
		return value;
	}

	public String toString() {
		if (type.equals(Type.INSERT))
			return "+" + value.toString();
		else
			return "-" + value.toString();
	}
}
