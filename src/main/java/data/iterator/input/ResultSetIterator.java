package data.iterator.input;

import data.iterator.TupleIterator;
import data.iterator.TupleIteratorMetaData;
import data.type.DateValue;
import data.type.DoubleValue;
import data.type.IntegerValue;
import data.type.LongValue;
import data.type.StringValue;
import data.type.Tuple;
import data.type.TupleFactory;
import data.type.Value;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A ResultSetIterator is a TupleIterator, which is resettable only for
 * scrollable result sets, and provides as input the tuples of a result set,
 * given by a JDBC query.
 */
public class ResultSetIterator implements TupleIterator {
    
    private ResultSet rs;
    private ResultSetMetaData rsmd;
    private int columnCount;
    private boolean hasNext;
    private TupleIteratorMetaData metaData;
    private boolean useFixedSchemaTuples;
    
    public ResultSetIterator(ResultSet rs, boolean useFixedSchemaTuples) throws SQLException {
        this.rs = rs;
        rsmd = rs.getMetaData();
        columnCount = rsmd.getColumnCount();        
        metaData = new TupleIteratorMetaData(rsmd);
        // The first row is fetched here and the cursor always stays one row ahead. hasNext then
        // needs no database access, and an empty result gives false at once.
        hasNext = rs.next();
        this.useFixedSchemaTuples = useFixedSchemaTuples;
    } // ctor
    
    public ResultSetIterator(ResultSet rs) throws SQLException {
        this(rs, false);
    }
        
    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Iterable#iterator()
     */
    public Iterator<Tuple> iterator() {
        return this;
    } // iterator

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Iterator#hasNext()
     */
    public boolean hasNext() {
        return hasNext;
    } // hasNext

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Iterator#remove()
     */
    public void remove() {
        throw new UnsupportedOperationException();
    } // remove

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Iterator#next()
     */
    public Tuple next() {
        if (hasNext == false)
            throw new NoSuchElementException();        
        // The current row is read before the cursor moves on. JDBC columns are 1-based, while
        // array slots are 0-based.
        Value[] line = new Value[columnCount];
        try {
            for (int i = 1; i <= columnCount; i++) {
            	
                switch (rsmd.getColumnType(i)) {
                case Types.BIGINT:
                    // getObject is checked first because getLong, getDouble and getInt return 0
                    // for SQL NULL. A NULL column becomes a Value that wraps null.
                    if (rs.getObject(i) == null)
                        line[i - 1] = new LongValue(null);
                    else 
                        line[i-1] = new LongValue(rs.getLong(i));
                    break;
                // NUMERIC and DECIMAL are read as double, so digits beyond double precision are
                // lost.
                case Types.NUMERIC:
                case Types.DECIMAL:
                case Types.DOUBLE:
                    if (rs.getObject(i) == null) 
                        line[i - 1] = new DoubleValue(null);
                    else 
                        line[i - 1] = new DoubleValue(rs.getDouble(i));                    
                    break;
                case Types.INTEGER:
                    if (rs.getObject(i) == null)
                    	line[i - 1] = new IntegerValue(null);
                    else 
                    	line[i - 1] = new IntegerValue(rs.getInt(i));                    
                    break;
                case Types.CHAR:
                case Types.VARCHAR:
                    if (rs.getObject(i) == null)
                        line[i - 1] = new StringValue(null);	
                    else 
                        line[i - 1] = new StringValue(rs.getString(i));                    
                    break;
                case Types.DATE:
                    if (rs.getObject(i) == null)
                    	line[i-1] = new DateValue(null);
                    else 
                    	line[i-1] = new DateValue(rs.getDate(i));                    
                    break;
                // TIME and TIMESTAMP are also stored as DateValue.
                case Types.TIME:
                    if (rs.getObject(i) == null)
                    	line[i-1] = new DateValue(null);
                    else 
                    	line[i-1] = new DateValue(rs.getTime(i));                    
                    break;
               case Types.TIMESTAMP:
                    if (rs.getObject(i) == null)
                    	line[i-1] = new DateValue(null);
                    else 
                    	line[i-1] = new DateValue(rs.getTimestamp(i));                    
                    break;
                // Every other type is read as its string form, including FLOAT, REAL, SMALLINT and
                // TINYINT. A message goes to standard error for each such column on every row.
                default:
                    if (rs.getObject(i) == null)
                        line[i - 1] = new StringValue(null);
                    else
                        line[i - 1] = new StringValue(rs.getString(i));
                    System.err.println("Not correct supported column type: " + rsmd.getColumnTypeName(i));
                    break;
                }
            }
            /* prepare for the next call of next() */
            hasNext = rs.next();
        } catch (SQLException e) {
            // A database error ends the iteration: hasNext becomes false and the error is thrown
            // on, so that no caller takes a missing tuple for the end of the data.
            hasNext = false;
            throw new RuntimeException(e);
        }
        // Only the tuple kind differs. The values are the same either way.
        if(useFixedSchemaTuples) return TupleFactory.getFixedSchemaTuple(line);
        else return TupleFactory.getTuple(line);
    } // next

    /* (non-Javadoc)
     * @see data.iterator.TupleIterator#reset()
     */
    public void reset() {
        // A forward-only result set throws UnsupportedOperationException. An SQLException is
        // thrown on.
        try {
            /* a forward only result set cannot be reset */
            if (rs.getType() == ResultSet.TYPE_FORWARD_ONLY)
                throw new UnsupportedOperationException(); 
            // absolute(1) puts the cursor back on the first row, which matches the state right
            // after construction. It gives false for an empty result.
            hasNext = rs.absolute(1);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    } // reset

    /* (non-Javadoc)
     * @see data.iterator.TupleIterator#isResettable()
     */
    public boolean isResettable() {
        try {
            // A scrollable result set counts as resettable. An error while reading the type gives
            // false.
            return rs.getType() != ResultSet.TYPE_FORWARD_ONLY;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    } // isResettable

    /* (non-Javadoc)
     * @see data.iterator.TupleIterator#skip(int)
     */
    public void skip(int k) {
        if (k < 0)
            throw new IllegalArgumentException ("k must be positive");
        try {
            // The cursor already sits on the row next() will return, so moving k rows skips
            // exactly k tuples. For example, k = 2 from row 3 makes next() return row 5. JDBC
            // rejects relative on forward-only results, so those are moved one row at a time.
            if (rs.getType() == ResultSet.TYPE_FORWARD_ONLY) {
                for (; k > 0 && hasNext; k--)
                    hasNext = rs.next();
            } else
                hasNext = rs.relative(k);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    } // skip
    
    /* (non-Javadoc)
     * @see data.iterator.TupleIterator#close()
     */
    public void close() {
        try {
            // rs is cleared only if close succeeds.
            rs.close();
            rs = null;
        } catch (SQLException e) {
            e.printStackTrace();
        }
    } // close
    
    /* (non-Javadoc)
     * @see data.iterator.TupleIterator#getMetaData
     */
    public TupleIteratorMetaData getMetaData() {
        return metaData;
    } // getMetaData

} // ResultSetIterator
