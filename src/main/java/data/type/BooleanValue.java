/*
 * Holds one nullable boolean as a single-column value, with a flag marking null. setNull resets
 * the stored boolean to false, so every numeric getter reads 0 for a null. Numeric setters map
 * zero to false and anything else to true, numeric getters map true to 1, and each non-null setter
 * clears the null flag. Text is read with Boolean.parseBoolean.
 */
package data.type;

import exceptions.NotImplementedException;

/**
 * This class models true or false values. Default value is FALSE.
 * 
 * 
 */
public class BooleanValue extends AbstractValue {
	
	private static final long serialVersionUID = -4916943795778034458L;
	
	/**
	 * Stays false while isNull is set, because setNull writes that default.
	 */
	private boolean value;
	private boolean isNull;
	
	public BooleanValue(Boolean v) {
		if(v==null) {
			setNull();
		}else {
			isNull = false;
			value = v;
		}
	}
	
	public BooleanValue(boolean v) {
		isNull = false;
		value = v;
	}

	@Override
	public TYPES getType() {
		return TYPES.BOOLEAN;
	}

	@Override
	public boolean isNull() {
		return isNull;
	}

	@Override
	public boolean isNumeric() {
		return false;
	}

	@Override
	public boolean getBoolean() {
		return value;
	}

	@Override
	public short getShort() {
		return value?(short)1:0;
	}

	@Override
	public int getInt() {
		return value?1:0;
	}

	@Override
	public double getDouble() {
		return value?1:0;
	}

	@Override
	public long getLong() {
		return value?1:0;
	}

	@Override
	public String getString() {
		return isNull()?null:Boolean.toString(value);
	}

	@Override
	public Object getObject() {
		return isNull()?null:value;
	}

	@Override
	public void setNull() {
		isNull = true;
		value = false; //set a default
	}

	@Override
	public void setBoolean(boolean v) {
		value = v;
		isNull = false;
	}

	@Override
	public void setShort(short v) {
		// Any non-zero input is true, e.g. 5 or -1; only 0 gives false.
		value = v==0?false:true;
		isNull = false;
	}

	@Override
	public void setInt(int v) {
		value = v==0?false:true;
		isNull = false;
	}

	@Override
	public void setLong(long v) {
		value = v==0?false:true;
		isNull = false;
	}

	@Override
	public void setDouble(double v) {
		value = v==0?false:true;
		isNull = false;
	}

	@Override
	public void setString(String v) {
		if(v==null)
			setNull();
		else {
			// parseBoolean never throws: any text other than true in some letter case, such as
			// "yes" or "1", becomes false.
			value = Boolean.parseBoolean(v);
			isNull = false;
		}
	}

	@Override
	public void setObject(Object v) {
		throw new NotImplementedException();
	}
	
	@Override
	public Value clone() {
		return isNull()?new BooleanValue((Boolean) null):new BooleanValue(value);
	}

	@Override
	public int compareTo(Tuple o) {
		if(!(o instanceof BooleanValue))
			throw new IllegalArgumentException();
		BooleanValue other = (BooleanValue) o;
		// A null sorts before any non-null value. A non-null value against a null argument gives
		// 1. The result is -1, 0 or 1.
		if(isNull())
			return other.isNull()?0:-1;
		if(other.isNull())
			return 1;
		// Subtracts the 0/1 ints, so false sorts before true: true against false gives 1 - 0 = 1.
		return this.getInt() - other.getInt();
	}
	
	@Override
	public void setValue(int column, Value value) {
		if(value==null)
			setNull();
		else {
			if(value instanceof BooleanValue) {
				// Copies both fields straight from the other instance, so a null source leaves
				// this null with the false default.
				this.isNull = ((BooleanValue)value).isNull;
				this.value = ((BooleanValue)value).value;
			}else
				throw new IllegalArgumentException();
		}
	}
}
