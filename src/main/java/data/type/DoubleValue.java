/*
 * Holds one nullable double with a null flag. setNull and a null constructor argument reset the
 * stored number to 0.0, so numeric getters read 0 on null. Integer getters narrow by Java casts,
 * and each setter clears the null flag except setObject, which takes the flag from a numeric Value
 * source. setValue, setObject and compareTo reject other types with IllegalArgumentException.
 */
package data.type;

/**
 * This class models double precision floating point (64 bit) variables.
 * Default value is 0.0.
 * 
 * 
 */
public class DoubleValue extends AbstractValue {
	
	private static final long serialVersionUID = -7626104246495997571L;
	
	private double value;
	private boolean isNull;

	public DoubleValue(Double d) {
		if(d==null) {
			isNull = true;
			value = 0.0; //default
		}else {
			isNull = false;
			value = d;
		}
	}

	@Override
	public TYPES getType() {
		return TYPES.DOUBLE;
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
		// The cast goes through int and keeps the low 16 bits, e.g. 70000.9 becomes 70000 and then
		// 4464.
		return (short) value;
	}

	@Override
	public int getInt() {
		// Truncates toward zero, e.g. -2.7 gives -2; NaN gives 0, and out-of-range values clamp to
		// the int limits.
		return (int) value;
	}

	@Override
	public double getDouble() {
		return value;
	}

	@Override
	public long getLong() {
		return (long) value;
	}

	@Override
	public String getString() {
		return isNull()?null:Double.toString(value);
	}

	@Override
	public Object getObject() {
		return isNull()?null:value;
	}

	@Override
	public void setNull() {
		isNull = true;
		value = 0.0; //default
	}

	@Override
	public void setBoolean(boolean v) {
		value = v?1.0:0.0;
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
		value = v;
		isNull = false;
	}

	@Override
	public void setString(String v) {
		if(v==null)
			setNull();
		else {
			// Throws NumberFormatException for text that is not a number, before either field is
			// written.
			value = Double.parseDouble(v);
			isNull = false;
		}		
	}

	@Override
	public void setObject(Object v) {
		if(v==null)
			setNull();
		else if(v instanceof Number) {
			value = ((Number)v).doubleValue();
			isNull = false;
		}else if(v instanceof Value){
			Value vv = (Value)v;
			if(vv.isNumeric()) {
				// Takes the source's null flag as well as its number, so a null numeric Value
				// makes this null.
				value = vv.getDouble();
				isNull = vv.isNull();
			}else
				throw new IllegalArgumentException();
		}else
			throw new IllegalArgumentException();
	}
	
	@Override
	public Value clone() {
		return isNull()?new DoubleValue((Double) null):new DoubleValue(Double.valueOf(this.value));
	}
	
	@Override
	public int compareTo(Tuple o) {
		if(!(o instanceof DoubleValue))
			throw new IllegalArgumentException();
		DoubleValue other = (DoubleValue) o;
		// A null sorts before any non-null value, whichever side it is on.
		// Otherwise the sign of the difference gives -1, 0 or 1.
		if(isNull())
			return other.isNull()?0:-1;
		if(other.isNull())
			return 1;
		// E.g. 2.5 against 1.0 gives signum(1.5) = 1; a NaN difference casts to 0.
		return (int) Math.signum(this.value - other.getDouble());
	}
	
	@Override
	public void setValue(int column, Value value) {
		if(value==null)
			setNull();
		else {
			if(value instanceof DoubleValue) {
				this.isNull = ((DoubleValue) value).isNull;
				this.value = ((DoubleValue) value).value;
			}else
				throw new IllegalArgumentException();
		}
	}
}
