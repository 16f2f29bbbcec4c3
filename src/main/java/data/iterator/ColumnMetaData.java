package data.iterator;

/** 
 * Holds the meta data of a column of a <code>TupleIterator</code>
 */
public class ColumnMetaData {
    private String name; // of the attribute
    private int displaySize; // of the string-like representation
    private boolean isNumeric; // is this a numeric type
    
    /**
     * Constructor.
     * 
     * @param name name of the column
     * @param displaySize length of the string-like representation
     * @param isNumeric is this a numeric column
     */
    public ColumnMetaData( String name, int displaySize, boolean isNumeric ) {
        // Values are stored as given without checks and cannot change afterwards. When built from
        // JDBC metadata, isNumeric is true only for the integer, decimal and floating point SQL
        // types.
        this.name = name;
        this.displaySize = displaySize;
        this.isNumeric = isNumeric;        
    } // ctor
    
    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the displaySize
     */
    public int getDisplaySize() {
        return displaySize;
    }
    
    /**
     * @return the isNumeric
     */
    public boolean isNumeric() {
        return isNumeric;
    }
} // ColumnMetaData
