package data.iterator;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.Vector;

/** 
 * Contains meta data about a <code>TupleIterator</code>, 
 * e.g. types and names of attributes.
 */
public class TupleIteratorMetaData {

    private List<ColumnMetaData> columnMetaData; 
    
    /**
     * Constructor for building empty meta-data (to be completed).
     *
     */    
    public TupleIteratorMetaData() {
        // The list starts with capacity 1 and grows one slot per added column.
        columnMetaData = new Vector<ColumnMetaData>(1, 1);
    } // ctor
    
    /**
     * Constructor for a set of column meta-data packed in a list.
     * @param columnMetaData list with column meta-data entries.
     */
    public TupleIteratorMetaData(List<ColumnMetaData> columnMetaData) {        
        // The entries are copied into a new list, so later changes to the argument do not affect
        // this metadata.
        this.columnMetaData = new Vector<ColumnMetaData>(columnMetaData.size(), 1);
        this.columnMetaData.addAll(columnMetaData);
    } // ctor
   
    /**
     * Constructor creating meta data contents from a given <code>ResultSetMetaData</code>
     * 
     * @param rsmd JDBC result set meta data
     */
    public TupleIteratorMetaData(ResultSetMetaData rsmd) throws SQLException {
        int numberOfColumns = rsmd.getColumnCount();
        // JDBC numbers columns from 1 and this list from 0, so column i is stored at index i - 1.
        columnMetaData = new Vector<ColumnMetaData>(numberOfColumns);
        /* go through all columns of the result set meta data */        
        for (int i = 1; i <= numberOfColumns; i++) {
            boolean isNumeric = false;
            /* check by type if it is numeric */
            switch(rsmd.getColumnType(i)) {
                case Types.BIGINT:
                case Types.NUMERIC:
                case Types.FLOAT:
                case Types.REAL:
                case Types.DOUBLE:
                case Types.DECIMAL:
                case Types.INTEGER:
                case Types.SMALLINT:
                case Types.TINYINT: isNumeric = true; break;
                default:      isNumeric = false; break;
            }
            /* create column meta data and put it in this meta data */
            ColumnMetaData metaData = new ColumnMetaData(rsmd.getColumnName(i), rsmd.getColumnDisplaySize(i), isNumeric);
            columnMetaData.add(metaData);            
        }
    } // ctor
    
    /**
     * Add a column to this set of meta-data
     * @param metaData column meta data to be added
     */
    public void addColumn(ColumnMetaData metaData) {
        columnMetaData.add(metaData);
    } // addColumn

    /**
     * @return the column meta data list
     */
    public List<ColumnMetaData> getColumnMetaData() {
        // This returns the internal list itself, so changes made through it alter this metadata.
        return columnMetaData;
    }

    public ColumnMetaData getColumnMetaData(int column) {
    	// The index is 0-based. An index out of range throws ArrayIndexOutOfBoundsException.
    	return columnMetaData.get(column);
    }
    
    public ColumnMetaData getColumnMetaData(String columnName) {
    	int idx = getColumnIndex(columnName);
    	// Returns null when no column has this name.
    	return idx == -1 ? null : columnMetaData.get(idx);
    }
    
    /**
     * @return the numberOfColumns
     */
    public int getColumnCount() {
        return columnMetaData.size();
    }
    
    /**
     * @return the name of a given column
     */
    public String getColumnName(int column) {
        return columnMetaData.get(column).getName();
    }

    /**
     * @param name name of the column
     * @return the column index of a given column name
     */
    public int getColumnIndex(String name) {
        // The comparison is case-sensitive, and the first match wins when names repeat.
        for (int i = 0; i < columnMetaData.size(); i++) {
            if (columnMetaData.get(i).getName().equals(name)) {
                return i;
            }
        }
        return -1; // name not found
    } 
    
} // TupleIteratorMetaData
