/*
 * Holds one nullable 16-bit short with a null flag. setNull and the null-argument paths write 0,
 * so numeric getters read 0 on null. int, long and double inputs are narrowed with Java casts that
 * keep the low 16 bits, and setters other than setObject clear the null flag. compareTo returns
 * the raw difference of the two shorts rather than only -1, 0 or 1.
 */
package data.type;

/**
 * This class models short (16 bit) integers. Default value is 0.
 */
public class ShortValue extends AbstractValue {

	private static final long serialVersionUID = -4744976258240593074L;
	
	private short value;
	private boolean isNull;
	
	public ShortValue(Short v) {
		if(v==null) {
			isNull = true;
			value = 0; //default
		}else {
			isNull = false;
			value = v;
		}
	}

	public ShortValue(short v) {
		isNull = false;
		value = v;
	}
	
	@Override
	public TYPES getType() {
		return TYPES.SHORT;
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
		return value;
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
		return isNull()?null:Short.toString(value);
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
		value = v?(short)1:(short)0;
		isNull = false;
	}

	@Override
	public void setShort(short v) {
		value = v;
		isNull = false;
	}

	@Override
	public void setInt(int v) {
		// Keeps the low 16 bits, e.g. 70000 becomes 4464 and 32768 becomes -32768.
		value = (short) v;
		isNull = false;
	}

	@Override
	public void setLong(long v) {
		value = (short) v;
		isNull = false;
	}

	@Override
	public void setDouble(double v) {
		// The double is first cast to int, truncating and clamping, then to short, e.g. 70000.5
		// gives 70000 and then 4464.
		value = (short) v;
		isNull = false;
	}

	@Override
	public void setString(String v) {
		if(v==null) {
			value = 0;
			isNull = true;
		}else{
			// parseShort throws NumberFormatException for text that is not an integer or lies
			// outside -32768 to 32767.
			value = Short.parseShort(v);
			isNull = false;
		}
	}

	@Override
	public void setObject(Object v) {
		if(v==null) {
			value = 0;
			isNull = true;
		}else if(v instanceof Number) {
			value = ((Number)v).shortValue();
			isNull = false;
		}else if(v instanceof Value){
			Value vv = (Value)v;
			if(vv.isNumeric()) {
				// Narrows through the source's getShort and copies its null flag.
				value = vv.getShort();
				isNull = vv.isNull();
			}else
				throw new IllegalArgumentException();
		}else
			throw new IllegalArgumentException();
	}

	
	
	@Override
	public Value clone() {
		return isNull()?new ShortValue((Short)null):new ShortValue(this.value);
	}
	
	@Override
	public int compareTo(Tuple o) {
		if(!(o instanceof ShortValue))
			throw new IllegalArgumentException();
		ShortValue other = (ShortValue) o;
		// A null sorts before any non-null value, whichever side it is on.
		if(isNull())
			return other.isNull()?0:-1;
		if(other.isNull())
			return 1;
		// Both sides are widened to int, so the difference cannot overflow: 5 against -3 gives 8,
		// not just 1.
		return this.value - other.getInt();
	}
	
	@Override
	public void setValue(int column, Value value) {
		if(value==null) {
			isNull = true;
			this.value = 0;
		}else {
			if(value instanceof ShortValue) {
				this.isNull = ((ShortValue) value).isNull;
				this.value = ((ShortValue)value).value;
			}else
				throw new IllegalArgumentException();
		}
	}

}
