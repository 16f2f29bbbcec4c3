package math.hash;

import java.util.BitSet;

/**
 * A BitSet that can tell whether it holds every bit of another one.
 */
public class MyBitSet extends BitSet {

	private static final long serialVersionUID = 1L;

	public MyBitSet(int nbits) {
		super(nbits);
	}

	/**
	 * @return true when every bit set in other is set here too
	 */
	public boolean contains(MyBitSet other) {
		BitSet missing = (BitSet) other.clone();
		missing.andNot(this);
		return missing.isEmpty();
	}
}
