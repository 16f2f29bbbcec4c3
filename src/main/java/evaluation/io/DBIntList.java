/*
 * Stores a list of one-integer tuples in a database table of (pos, value) rows, where pos is the
 * list index. The constructor creates the table and an index on value, then prepares statements
 * that get, set, add and remove reuse. Only appending is allowed, and removal shifts later
 * positions down, so positions stay contiguous from zero. Size is counted in memory, and SQL
 * errors are printed and turned into null results.
 */
package evaluation.io;

import data.type.IntegerValue;
import data.type.Tuple;
import data.type.TupleFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.AbstractList;

public class DBIntList extends AbstractList<Tuple> {
    private Connection con;
    private String tableName;
    private Statement stmt;
    private PreparedStatement insertStmt;
    private PreparedStatement selectStmt;
    private PreparedStatement updateStmt;
    private PreparedStatement deleteStmt;
    private PreparedStatement moveStmt;
    
    private int size;

    public DBIntList(Connection con, String tableName) {
        this.con = con;
        this.tableName = tableName;
        size = 0;
        try {
            this.stmt = con.createStatement();
            prepare();
        } catch (SQLException e) {
            e.printStackTrace();
            stmt = null;
        }
    }

    /**
     * The table name is concatenated into the SQL text; creating a table that already exists
     * fails, and the constructor then sets stmt to null.
     */
    private void prepare() throws SQLException {
        // Create table
        stmt.executeUpdate("CREATE TABLE " + tableName + "(" +
                "pos int not null primary key," +
                "value int not null)");

        // Create index
        stmt.executeUpdate("CREATE INDEX " + tableName + "_index"
                + " ON " + tableName + "(value)");

        // Create statements
        insertStmt = con.prepareStatement(
                "INSERT INTO " + tableName + " VALUES(?,?)");
        selectStmt = con.prepareStatement(
                "SELECT value FROM " + tableName + " WHERE pos=?");
        updateStmt = con.prepareStatement(
                "UPDATE " + tableName + " SET value=? WHERE pos=?");
        deleteStmt = con.prepareStatement(
                "DELETE FROM " + tableName + " WHERE pos=?");
        // Closes the gap after a delete: with rows at pos 0..4, removing 2 renumbers rows 3 and 4
        // to 2 and 3.
        moveStmt = con.prepareStatement(
                "UPDATE " + tableName + " SET pos=pos-1 WHERE pos>?");
    }

    /**
     * Clearing runs remove for every row before the statements are closed and the table dropped;
     * the object cannot be used afterwards.
     */
    public void destroy() throws SQLException {
        // Clear table
        clear();

        // Destroy statements 
        insertStmt.close();
        selectStmt.close();
        updateStmt.close();
        deleteStmt.close();
        moveStmt.close();
        
        // Drop table
        stmt.executeUpdate("DROP TABLE " + tableName);

        // Destroy stm
        stmt.close();
        
        // Destroy local references
        con = null;
        tableName = null;
    }


    /**
     * Valid indexes are 0 to size-1; add does not use this check.
     */
    private void RangeCheck(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException(
                "Index: " + index + ", Size: " + size);
        }
    }

    @Override
    public void add(int index, Tuple element) {
        // Only appends are accepted: with size 3, only index 3 is allowed. Only the tuple's first
        // value is stored, as an int.
        if (index != size) {
            throw new IllegalArgumentException();
        }

        try {
            // Insert element
            insertStmt.setInt(1, index);
            insertStmt.setInt(2, element.getValue(0).getInt());
            insertStmt.executeUpdate();

            // Update size
            ++size;
        } catch (SQLException e) {
            // On failure size is left unchanged, so it still matches the stored rows.
            e.printStackTrace();
        }
    }

    @Override
    public Tuple set(int index, Tuple element) {
        RangeCheck(index);

        // The old value is read before the update so it can be returned; null is returned if SQL
        // fails.
        try {
            // Return old value
            Tuple oldValue = get(index);

            // Update element
            updateStmt.setInt(1, element.getValue(0).getInt());
            updateStmt.setInt(2, index);
            updateStmt.executeUpdate();

            return oldValue;
        } catch (SQLException e) {
            e.printStackTrace();
        }
    
        return null;
    }

    @Override
    public Tuple remove(int index) {
        RangeCheck(index);

        try {
            // Return old value
            Tuple oldValue = get(index);

            // Delete element
            deleteStmt.setInt(1, index);
            deleteStmt.executeUpdate();

            // Move elements with larger pos
            moveStmt.setInt(1, index);
            // Must run after the delete, or the row shifted down to index would clash with the
            // primary key of the row still there.
            moveStmt.executeUpdate();
            
            // Update size
            --size;

            return oldValue;
        } catch (SQLException e) {
            e.printStackTrace();
        }
    
        return null;
    }

    @Override
    public Tuple get(int index) {
        RangeCheck(index);

        try {
            selectStmt.setInt(1, index);
            ResultSet rs = selectStmt.executeQuery();
            // The index check and contiguous positions mean a matching row exists; the value comes
            // back wrapped in a one-value tuple.
            rs.next();
            Tuple result = TupleFactory.getTuple(
                    new IntegerValue(rs.getInt(1)));
            rs.close();
            return result;
        } catch (SQLException e) {
            e.printStackTrace();
        }
    
        return null;
    }

    @Override
    public int size() {
        // No query is run; this is the in-memory count.
        return size;
    }
}
