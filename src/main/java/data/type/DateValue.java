/*
 * Stores a date as the millisecond count from Date.getTime in the inherited long field, so null
 * handling, the numeric getters and setLong all come from the parent, while the reported type is
 * DATE and isNumeric is false. getObject builds a new Date from that count on each call, and
 * getString prints that Date's text.
 */
package data.type;

import exceptions.NotImplementedException;

import java.util.Date;

/**
 * This class models dates.
 * 
 * 
 */
public class DateValue extends LongValue {
	
	private static final long serialVersionUID = -665020603060091775L;
	
	public DateValue(Date d) {
		// A null Date passes a null Long up, which the parent turns into a null value with count
		// 0.
		super(d==null?null:Long.valueOf(d.getTime()));
	}
	
	public DateValue(long d) {
		super(d);
	}

	@Override
	public TYPES getType() {
		return TYPES.DATE;
	}
	
	@Override
	public boolean isNumeric() {
		return false;
	}

	@Override
	public String getString() {
		return isNull()?null:getObject().toString();
	}

	@Override
	public Object getObject() {
		return isNull()?null:new Date(getLong());
	}

	@Override
	public void setString(String v) {
		throw new NotImplementedException();
	}

	@Override
	public void setObject(Object v) {
		if(v==null)
			setNull();
		else if(v instanceof Date)
			setLong(((Date) v).getTime());
		else if(v instanceof DateValue) {
			DateValue vv = (DateValue)v;
			if(vv.isNull())
				setNull();
			else
				setLong(vv.getLong());
		}else
			throw new IllegalArgumentException();
	}

	@Override
	public DateValue clone() {
		return isNull()?new DateValue((Date) null):new DateValue(getLong());
	}

	@Override
	public int compareTo(Tuple o) {
		if(!(o instanceof DateValue))
			throw new IllegalArgumentException();
		DateValue other = (DateValue) o;
		if(isNull())
			return other.isNull()?0:-1;
		if(other.isNull())
			return 1;
		// Long.compare orders by the millisecond counts, so earlier dates sort first.
		long x = Long.compare(getLong(), other.getLong());
		return x==0?0:x<0?-1:1;
	}

	@Override
	public void setValue(int column, Value value) {
		if(value==null)
			setNull();
		else {
			if(value instanceof DateValue) {
				if(value.isNull())
					setNull();
				else
					setLong(((DateValue)value).getLong());
			}else
				throw new IllegalArgumentException();
		}
	}
}
