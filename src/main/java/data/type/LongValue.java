/*
 * Holds one nullable 64-bit long with a null flag. setNull and the null-argument paths write 0, so
 * numeric getters read 0 on null. It is also the storage base for the date type, which writes
 * through setLong and reads through getLong. Narrowing getters use Java casts, and setters other
 * than setObject clear the null flag.
 */
package data.type;

/**
 * This class models long (64-bit) integers. Default value is 0.
 * 
 * 
 */
public class LongValue extends AbstractValue {

	private static final long serialVersionUID = -6528772534289660015L;
	
	private long value;
	private boolean isNull;
	
	public LongValue(Long v) {
		if(v==null) {
			isNull = true;
			value = 0; //default
		}else {
			isNull = false;
			value = v;
		}
	}

	@Override
	public TYPES getType() {
		return TYPES.LONG;
	}

	@Override
	public boolean isNull() {
		return isNull;
	}

	@Override
	public boolean isNumeric() {
		return true;
	}

	@Override
	public boolean getBoolean() {
		return value!=0;
	}

	@Override
	public short getShort() {
		// Keeps only the low 16 bits, e.g. 65537 becomes 1.
		return (short) value;
	}

	@Override
	public int getInt() {
		// Keeps the low 32 bits, so values past the int range wrap, e.g. 2147483648 becomes
		// -2147483648.
		return (int) value;
	}

	@Override
	public double getDouble() {
		// Exact only up to 2^53 in magnitude; larger longs round to the nearest double.
		return value;
	}

	@Override
	public long getLong() {
		return value;
	}

	@Override
	public String getString() {
		return isNull()?null:Long.toString(value);
	}

	@Override
	public Object getObject() {
		return isNull()?null:value;
	}

	@Override
	public void setNull() {
		isNull = true;
		value = 0; //default
	}

	@Override
	public void setBoolean(boolean v) {
		value = v?1:0;
		isNull = false;
	}

	@Override
	public void setShort(short v) {
		value = v;
		isNull = false;
	}

	@Override
	public void setInt(int v) {
		value = v;
		isNull = false;
	}

	@Override
	public void setLong(long v) {
		value = v;
		isNull = false;
	}

	@Override
	public void setDouble(double v) {
		// Truncates toward zero; NaN gives 0, and values beyond the long range clamp to
		// Long.MIN_VALUE or Long.MAX_VALUE.
		value = (long) v;
		isNull = false;
	}

	@Override
	public void setString(String v) {
		if(v==null) {
			value = 0;
			isNull = true;
		}else {
			// parseLong throws NumberFormatException on bad text, before either field is written.
			value = Long.parseLong(v);
			isNull = false;
		}
	}

	@Override
	public void setObject(Object v) {
		if(v==null) {
			value = 0;
			isNull = true;
		}else if(v instanceof Number) {
			value = ((Number)v).longValue();
			isNull = false;
		}else if(v instanceof Value){
			Value vv = (Value)v;
			if(vv.isNumeric()) {
				// Copies the source's null flag too, so a null numeric Value makes this null.
				value = vv.getLong();
				isNull = vv.isNull();
			}else
				throw new IllegalArgumentException();
		}else
			throw new IllegalArgumentException();
	}
	
	@Override
	public Value clone() {
		return isNull()?new LongValue((Long) null):new LongValue(Long.valueOf(this.value));
	}
	
	@Override
	public int compareTo(Tuple o) {
		if(!(o instanceof LongValue))
			throw new IllegalArgumentException();
		LongValue other = (LongValue) o;
		// A null sorts before any non-null value, whichever side it is on.
		// The result is reduced to -1, 0 or 1.
		if(isNull())
			return other.isNull()?0:-1;
		if(other.isNull())
			return 1;
		long x = Long.compare(this.value, other.getLong());
		return x==0?0:x<0?-1:1;
	}

	@Override
	public void setValue(int column, Value value) {
		if(value==null) {
			isNull = true;
			this.value = 0;
		}else {
			if(value instanceof LongValue) {
				this.isNull = ((LongValue) value).isNull;
				this.value = ((LongValue) value).value;
			}else
				throw new IllegalArgumentException();
		}
	}

	
}
