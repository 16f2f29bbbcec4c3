/*
 * Holds one nullable string as a single-column Value and converts to and from the primitive
 * getters and setters by parsing and formatting text. Numeric reads succeed only when the stored
 * text parses.
 */
package data.type;

public class StringValue extends AbstractValue
{
	private static final long serialVersionUID = -8291946684982183495L;

	private String value;
	
	public StringValue(String v)
	{
		value = v;
	}
	
	@Override
	public TYPES getType()
	{
		return TYPES.STRING;
	}

	@Override
	public boolean isNull()
	{
		return value == null;
	}
	
	public boolean isNumeric()
	{
		return false;
	}

	@Override
	public boolean getBoolean()
	{
		// Null reads as false; otherwise Boolean.parseBoolean yields true only for "true" in any
		// letter case, so "yes" gives false.
		return isNull() ? false : Boolean.parseBoolean(value);
	}
	
	@Override
	public short getShort()
	{
		return isNull() ? 0 : Short.parseShort(value);
	}

	@Override
	public int getInt()
	{
		// Null reads as 0; non-numeric text such as "abc" makes Integer.parseInt throw
		// NumberFormatException.
		return isNull() ? 0 : Integer.parseInt(value);
	}
	
	@Override
	public double getDouble()
	{
		return isNull() ? 0 : Double.parseDouble(value);
	}
	
	@Override
	public long getLong()
	{
		return isNull() ? 0 : Long.parseLong(value);
	}

	@Override
	public String getString()
	{
		return isNull() ? null : value;
	}

	@Override
	public Object getObject()
	{
		return isNull() ? null : value;
	}

	@Override
	public void setNull()
	{
		value = null;
	}

	@Override
	public void setBoolean(boolean v)
	{
		value = Boolean.toString(v);
	}
	
	@Override
	public void setShort(short v)
	{
		value = Short.toString(v);
	}
	
	@Override
	public void setInt(int v)
	{
		value = Integer.toString(v);
	}
	
	@Override
	public void setLong(long v)
	{
		value = Long.toString(v);
	}
	
	@Override
	public void setDouble(double v)
	{
		value = Double.toString(v);
	}

	@Override
	public void setString(String v)
	{
		value = v;
	}
	
	@Override
	public void setObject(Object v)
	{
		if (v == null)
			value = null;
		else
			value = v.toString();
	}

	@Override
	public Value clone()
	{
		return isNull() ? new StringValue(null) : new StringValue(new String(value));
	}
	

	@Override
	public int compareTo(Tuple o)
	{
		if (!(o instanceof StringValue))
			throw new IllegalArgumentException();
		StringValue other = (StringValue) o;
		// Null sorts before any non-null string and two nulls compare equal; other pairs use
		// String.compareTo.
		if (isNull())
			return other.isNull() ? 0 : -1;
		if (other.isNull())
			return 1;
		return value.compareTo(other.value);
		
	}

	@Override
	public void setValue(int column, Value value)
	{
		// The column index is not checked; null clears the value, and a StringValue argument
		// passes its string across.
		if (value == null)
			this.value = null;
		else
		{
			if (!(value instanceof StringValue))
				throw new IllegalArgumentException();
			this.value = ((StringValue) value).value;
		}
	}

}
