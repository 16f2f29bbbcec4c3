package data.iterator.input;

import data.iterator.EncapsulatedIterator;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A SQLIterator is an EncapsulatedIterator which encapsulates a ResultSetIterator
 * and pulls the rows directly from a given database connection and a SQL query
 * in form of a String.
 */
public class SQLIterator extends EncapsulatedIterator {

    /** Statement which is needed for the reset. */
    private Statement stmt;

    /** SQL query needed for reset. */
    private String sql;

    /** Tuple kind needed for reset. */
    private boolean useFixedSchemaTuples;
    
    /**
     * Constructor for a SQL iterator given a database connection and a SQL
     * query as strings.
     * 
     * @param dbCon database connection to access the data
     * @param sql the SQL query which will provide the fetched data as input for
     *            this iterator
     * @param useFixedSchemaTuples whether fixed schema tuples are created
     * @throws SQLException
     */
    public SQLIterator(Connection dbCon, String sql, boolean useFixedSchemaTuples) throws SQLException {
        this.sql = sql;
        this.useFixedSchemaTuples = useFixedSchemaTuples;
        // The statement is kept open so that reset can execute the query again.
        stmt = dbCon.createStatement();
        ResultSet rs;
        try {
            rs = stmt.executeQuery(sql);
        } catch (SQLException e) {
            stmt.close();
            throw e;
        }
        /* create the encapsulated input iterator */
        iterator = new ResultSetIterator(rs, useFixedSchemaTuples);
    } // ctor
    
    public SQLIterator(Connection dbCon, String sql) throws SQLException {
        this(dbCon, sql, false);
    }

    /* (non-Javadoc)
     * @see data.iterator.EncapsulatedIterator#reset()
     */
    public void reset() {
        // Reset reruns the query instead of rewinding, so it also works for forward-only results.
        // The rows may differ if the data changed in between. The old iterator is closed first.
        iterator.close();
        try {
            ResultSet rs = stmt.executeQuery(sql);
            iterator = new ResultSetIterator(rs, useFixedSchemaTuples);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    } // reset

    /* (non-Javadoc)
     * @see data.iterator.EncapsulatedIterator#close()
     */
    public void close() {
        // The base class is closed before the statement that produced its result set.
        super.close();
        try {
            stmt.close();
            stmt = null;
        } catch (SQLException e) {
            e.printStackTrace();
        }
    } // close
    

} // SQLIterator
