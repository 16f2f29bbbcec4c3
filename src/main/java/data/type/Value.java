package data.type;

/**
 * A specialized Tuple which represents a single database entry (i.e. column value).
 * Only one dimension is allowed.
 *
 */
public interface Value extends Tuple
{
	public enum TYPES
	{
		BOOLEAN, SHORT, INTEGER, LONG, DOUBLE, STRING, DATE
	}

	/**
	 * Reports the stored type. Typed getters and setters convert to and from it, e.g. getInt on a
	 * STRING value parses its text.
	 */
	public TYPES getType();

	public boolean isNull();
	public boolean isNumeric();
	public boolean getBoolean();
	public short getShort();
	public int getInt();
	public long getLong();
	public double getDouble();
	public String getString();
	public Object getObject();

	public void setNull();
	public void setBoolean(boolean v);
	public void setShort(short v);
	public void setInt(int v);
	public void setLong(long v);
	public void setDouble(double v);
	public void setString(String v);
	public void setObject(Object v);

	@Override
	public Value clone();
}
