/*
 * Holds one nullable 32-bit int with a null flag. setNull and the null-argument paths write 0, so
 * numeric getters read 0 on null. Wider inputs are narrowed with Java casts rather than checked,
 * and setters other than setObject clear the null flag. The parent's equals also needs a matching
 * type, so an IntegerValue never equals a LongValue holding the same number.
 */
package data.type;

/**
 * This class models integers. Default value is 0.
 */
public class IntegerValue extends AbstractValue {

	private static final long serialVersionUID = -4744976258240593074L;
	
	/**
	 * Package-visible; setValue reads another instance's fields directly.
	 */
	int value;
	boolean isNull;
	
	public IntegerValue(Integer v) {
		if(v==null) {
			isNull = true;
			value = 0; //default
		}else {
			isNull = false;
			value = v;
		}
	}
	
	public IntegerValue(int v,boolean isNull) {
		this.isNull = isNull;
		// A set null flag discards v, e.g. (7, true) stores 0.
		this.value = isNull?0:v;
	}

	@Override
	public TYPES getType() {
		return TYPES.INTEGER;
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
		return (short) value;
	}

	@Override
	public int getInt() {
		return value;
	}

	@Override
	public double getDouble() {
		return value;
	}

	@Override
	public long getLong() {
		return value;
	}

	@Override
	public String getString() {
		return isNull()?null:Integer.toString(value);
	}

	@Override
	public Object getObject() {
		return isNull()?null:value;
	}

	@Override
	public void setNull() {
		isNull = true;
		value = 0;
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
		// Keeps the low 32 bits, e.g. 4294967297L becomes 1.
		value = (int) v;
		isNull = false;
	}

	@Override
	public void setDouble(double v) {
		// Truncates toward zero, e.g. 3.9 gives 3; NaN becomes 0, and out-of-range values clamp to
		// the int limits.
		value = (int) v;
		isNull = false;
	}

	@Override
	public void setString(String v) {
		if(v==null) {
			value = 0;
			isNull = true;
		}else{
			// parseInt throws NumberFormatException for non-integer text such as 1.5, before
			// either field changes.
			value = Integer.parseInt(v);
			isNull = false;
		}
	}

	@Override
	public void setObject(Object v) {
		if(v==null) {
			value = 0;
			isNull = true;
		}else if(v instanceof Number) {
			// intValue narrows other Number types, e.g. a Double 2.9 gives 2.
			value = ((Number)v).intValue();
			isNull = false;
		}else if(v instanceof Value){
			Value vv = (Value)v;
			if(vv.isNumeric()) {
				value = vv.getInt();
				isNull = vv.isNull();
			}else
				throw new IllegalArgumentException();
		}else
			throw new IllegalArgumentException();
	}

	
	
	@Override
	public Value clone() {
		return isNull()?new IntegerValue((Integer) null):new IntegerValue(Integer.valueOf(this.value));
	}
	
	@Override
	public int compareTo(Tuple o) {
		if(!(o instanceof IntegerValue))
			throw new IllegalArgumentException();
		IntegerValue other = (IntegerValue) o;
		// A null sorts before any non-null value, whichever side it is on.
		if(isNull())
			return other.isNull()?0:-1;
		if(other.isNull())
			return 1;
		return Integer.compare(this.value, other.getInt());
	}
	
	@Override
	public void setValue(int column, Value value) {
		if(value==null) {
			isNull = true;
			this.value = 0;
		}else {
			if(value instanceof IntegerValue) {
				this.isNull = ((IntegerValue) value).isNull;
				this.value = ((IntegerValue)value).value;
			}else
				throw new IllegalArgumentException();
		}	
	}

}
