/*
 * Runs sampling experiments against a relational database over JDBC and prints tab-separated
 * results to standard output. runTest maps a test number to one experiment. Test 0 prepares data:
 * it numbers key columns, rewrites TPC-H foreign keys into Zipf-sized runs, and materializes
 * synthetic two-column tables through generateZipfFrequencies, simpleShuffle,
 * generateZipfDataParentTable and materializeTable. The experiment methods each build a
 * SchemaGraph over a list of tables and turn a fraction of the summed table cardinalities into a
 * target synopsis size. They split that size with SpacePartitioner, run JoinSynopsis and
 * LinkedBernoulli (and, in the memory-bound tests, resizers) on the graph, and print sizes and
 * times. The connection fields and the DEL separator are shared by all experiments, and the
 * synthetic tables must exist under the generated names before tests 50 and 51 read them.
 */
package sampling.schema.evaluation;

import data.type.GenericTuple;
import data.type.IntegerValue;
import data.type.Tuple;
import data.writer.DB2JccWriter;

import evaluation.Timer;
import evaluation.tui.EvaluationTUI;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import math.functions.Function;

import org.apache.log4j.Logger;

import relational.schema.SchemaGraph;
import relational.schema.SchemaGraphNode;

import sampling.schema.JoinSynopsis;
import sampling.schema.LinkedBernoulli;
import sampling.schema.ReferenceSampling;
import sampling.schema.ReferenceSamplingData;
import sampling.schema.resizing.ExpectedSizeFunctionExact;
import sampling.schema.resizing.ExpectedSizeFunctionLower;
import sampling.schema.resizing.ExpectedSizeFunctionUpper;
import sampling.schema.resizing.FractionalResizer;
import sampling.schema.resizing.PolyBlockResizer;
import sampling.schema.resizing.Resizer;
import sampling.schema.resizing.SpacePartitioner;

/**
 * This class represents the test setting of the SSDBM08 experiments.
 * It also contains experiments with the proportional allocation algorithms.
 *
 */
public class SSDBM08Evaluation extends EvaluationTUI {

    // log4j logger
    private static Logger logger = Logger.getLogger(SSDBM08Evaluation.class);

    // connection to the database
    private final String server = "203.0.113.10";
    private final int port = 50000;
    /**
     * cdbsDB picks the database for tests 11-13 and for the synthetic-table tests 50 and 51,
     * tpchDB the one for tests 52-54; both fields hold the same database name, so all of them
     * connect to one database.
     */
    private final String cdbsDB = "ssdbm08";
    private final String user = "evaluser";
    private final String password = "<password>";
    private final String tpchDB = "ssdbm08";
    /**
     * Column separator for every header and result row printed below, so the output is
     * tab-separated; header and comment lines start with '#'.
     */
    private final String DEL = "\t";

    /**
     * Creates a new Evaluation, i.e., having one mandatory argument, the
     * test number.
     */
    public SSDBM08Evaluation() {
        super(1);
    }

    /* (non-Javadoc)
     * @see evaluation.tui.EvaluationTUI#runTest(int)
     */
    @Override
    public void runTest(int testNo) {
        // Any exception from the selected experiment is caught below and only printed, including
        // the IllegalArgumentException for an unknown test number, so runTest returns normally in
        // each such case.
        try {
            // Test 0 prepares the data; 11-13 run on the CDBS tables; 50 and 51 read the synthetic
            // tables made by test 0's generators; 52-54 run on the TPC-H tables.
            switch (testNo) {
            case 0:
                modifyTPCH();
                break;
            case 11:
                expectedSynopsisSizeCDBS();
                break;
            case 12:
                memoryBoundCDBS();
                break;
            case 13:
                computeImapctOfNumberOfTablesCDBS();
                break;
            case 50:
                computeImpactOfSkewTPCH();
                break;
            case 51:
                computeImpactOfUnrefTuplesTPCH();
                break;
            case 52:
                computeImapctOfNumberOfTablesTPCH();
                break;
            case 53:
                computeImpactOfSynopsisSizeTPCH();
                break;
            case 54:
                memoryBoundTPCH();
                break;
            default:
                throw new IllegalArgumentException("unknown test");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Printed after the switch whether or not the experiment failed; it is skipped only when
        // an experiment ends the JVM through System.exit, as modifyTPCH does.
        System.out.println("# finished");
    }

    // *************************************************************************
    // modifying TPCH: id columns, synthetic tables and skewed foreign keys

    private void modifyTPCH() throws ClassNotFoundException, SQLException {
        // The prompt is followed by System.exit(0), which ends the JVM before any data is touched;
        // the generation and rewrite steps below run only once that exit call is taken out.
        System.out.println("Do you really want to modify the data? Then delete the following line.");
        System.exit(0);
        // Key columns are filled first because the modifyFK calls below select their ranges on
        // l_lineitemkey and ps_partsuppkey, the columns generateIDCOlumn numbers from 0.
        generateIDCOlumn();
        // generateSkewedTables itself begins with System.exit(0), so while that call is in place
        // nothing after this line runs.
        generateSkewedTables();
        generateUnrefTables();
        // One skew value, z = 0.5, is used for all eight rewrites; each modifyFK call gets the
        // referenced table's row count first and the referencing table's row count second.
        double z = 0.5;
        int sizeL = 6000003;
        int sizeO = 1500000;
        int sizeC = 150000;
        // Worked case for the nation rewrite with sizeR = 5 and sizeN = 25: the unshuffled Zipf
        // frequencies 0.309, 0.219, 0.179, 0.155 and 0.138 give runs of 8, 5, 4, 4 and 3 nation
        // keys per region value; the shuffle in modifyFK only changes which value gets which run.
        int sizeN = 25;
        int sizeR = 5;
        int sizePS = 800000;
        int sizeP = 200000;
        int sizeS = 10000;
        // modify nation
        this.modifyFK(sizeR, sizeN, z, "nation", "n_regionkey", "n_nationkey", true, true);
        // modify customer
        this.modifyFK(sizeN, sizeC, z, "customer", "c_nationkey", "c_custkey", false, true);
        // modify orders
        this.modifyFK(sizeC, sizeO, z, "orders", "o_custkey", "o_orderkey", false, false);
        // modify lineitem
        this.modifyFK(sizeO, sizeL, z, "lineitem", "l_orderkey", "l_lineitemkey", true, false);
        // modify supplier
        this.modifyFK(sizeN, sizeS, z, "supplier", "s_nationkey", "s_suppkey", false, true);
        // modify partsupp -> lineitem
        this.modifyFK(sizePS, sizeL, z, "lineitem", "l_partsuppkey", "l_lineitemkey", true, true);
        // modify part -> partsupp
        this.modifyFK(sizeP, sizePS, z, "partsupp", "ps_partkey", "ps_partsuppkey", true, false);
        // modify supplier -> partsupp
        this.modifyFK(sizeS, sizePS, z, "partsupp", "ps_suppkey", "ps_partsuppkey", true, false);
    }

    /**
     * Gives lineitem, orders and partsupp a running integer column that restarts at 0 for each
     * table. Each row read by an unordered SELECT is updated through its key columns, so the
     * numbering follows the order in which the DBMS returns the rows. The method opens its own
     * connection with literal settings rather than the fields.
     */
    private void generateIDCOlumn() throws ClassNotFoundException, SQLException {
    	Class.forName("com.ibm.db2.jcc.DB2Driver");
		Connection con = DriverManager.getConnection(
				"jdbc:db2://203.0.113.10:50000/ssdbm08", "evaluser", "<password>");
		try {
		Statement stmt = con.createStatement();
		// A second Statement carries the updates, because executing another statement on stmt
		// would close the ResultSet the loop is still reading.
		Statement stmt2 = con.createStatement();
    	ResultSet rs = stmt.executeQuery("select l_orderkey, l_suppkey, l_partkey, l_linenumber from lineitem");
    	int i = 0;
    	int l_o,l_s,l_p,l_l;
    	while(rs.next())
    	{
    		l_o = rs.getInt(1);
    		l_s = rs.getInt(2);
    		l_p = rs.getInt(3);
    		l_l = rs.getInt(4);
    		// The counter i is the row's position in the result set, so the third row returned
    		// gets l_lineitemkey = 2; one UPDATE round trip is made per row read.
    		stmt2.executeUpdate("update lineitem set l_lineitemkey = " + i + " where l_orderkey = " + l_o + " and l_suppkey  = " + l_s + " and l_partkey = " + l_p + " and l_linenumber = " + l_l);
    		i++;
    	}
    	// Re-executing stmt closes the previous ResultSet, which has been read to the end; i is
    	// reset so each table's numbering starts again at 0.
    	rs = stmt.executeQuery("select o_orderkey from orders");
    	i = 0;
    	int o_orderkey;
    	while(rs.next())
    	{
    		o_orderkey = rs.getInt(1);
    		// Orders get their number in a column named orderid, matched on o_orderkey alone.
    		stmt2.executeUpdate("update orders set orderid = " + i + " where o_orderkey = " + o_orderkey);
    		i++;
    	}
    	rs = stmt.executeQuery("select ps_partkey, ps_suppkey from partsupp");
    	i = 0;
    	int ps_p;
    	int ps_s;
    	while(rs.next())
    	{
    		ps_p = rs.getInt(1);
    		ps_s = rs.getInt(2);
    		stmt2.executeUpdate("update partsupp set ps_partsuppkey = " + i + " where ps_partkey = " + ps_p + " and ps_suppkey = " + ps_s);
    		i++;
    	}
		} finally {
			// The connection is closed even when a query or update throws; the exception still
			// propagates to modifyTPCH.
			con.close();
		}
    }
    
    /**
     * Rewrites fkName in tableName so that the sizeChildTable distinct foreign key values occupy
     * consecutive pkName ranges, one range per value, each about sizeParentTable times a shuffled
     * Zipf frequency long. minPK0 selects ranges [lBound, uBound) for keys starting at 0 and
     * (lBound, uBound] for keys starting at 1. minFK0 makes the first value 0 instead of 1, and
     * each later range gets the next integer.
     */
    private void modifyFK(int sizeChildTable, int sizeParentTable,
            double z, String tableName, String fkName, String pkName,
            boolean minPK0, boolean minFK0)
                    throws ClassNotFoundException, SQLException {
        // Each call loads the driver and opens a connection of its own, closed in the finally
        // block below.
        Class.forName("com.ibm.db2.jcc.DB2Driver");
        Connection con = DriverManager.getConnection(
                "jdbc:db2://203.0.113.10:50000/ssdbm08", "evaluser", "<password>");
        try {
        Statement stmt = con.createStatement();
        // generateZipfFrequencies returns the frequencies largest first for z > 0, so shuffling
        // keeps the longest runs from always landing at the low end of the key range.
        List<Double> frequencies
            = simpleShuffle(generateZipfFrequencies(sizeChildTable, z));
        // update table
        int lBound = 0;
        // Bounds are running sums of rounded run lengths. A frequency below 0.5 / sizeParentTable
        // gives a run of 0, so lBound equals uBound and that update matches no rows. The final
        // uBound can also differ from sizeParentTable: 5 values over 25 keys give 8 + 5 + 4 + 4 +
        // 3 = 24 before shuffling.
        int uBound = lBound + (int) Math.round(sizeParentTable
                        * frequencies.get(0));
        int curFK;
        // minFK0 only sets the starting value; each later run adds one, so the values written are
        // 0..sizeChildTable-1 or 1..sizeChildTable.
        if (minFK0) {
            curFK = 0;
        } else {
            curFK = 1;
        }
        String sql;
        for (int i = 1; i <= frequencies.size(); i++) {
            // With lBound 0 and uBound 8, the first form updates keys 0 to 7 and the second keys 1
            // to 8, so both forms cover eight keys per run.
            if (minPK0) {
                sql = "update " + tableName + " set " + fkName + " = " + curFK
                    + " where " + pkName + " >= " + lBound
                    + " and " + pkName + " < " + uBound;
            } else {
                sql = "update " + tableName + " set " + fkName + " = " + curFK
                    + " where "
                    + pkName + " > " + lBound
                    + " and " + pkName + " <= " + uBound;
            }
            // Under the JDBC default auto-commit each update is committed on its own, so stopping
            // on an error leaves the earlier runs already changed.
            try {
                stmt.executeUpdate(sql);
            } catch (SQLException e) {
                // The failing statement is printed before rethrowing, so the output shows which
                // key range and value were being written.
                System.out.print(sql);
                e.printStackTrace();
                throw e;
            }
            // Run 0 was set up before the loop, so index i names the run after the one just
            // written; the guard skips the lookup after the last run, where get(i) would be out of
            // range.
            if (i < frequencies.size()) {
                lBound = uBound;
                uBound = lBound + (int) Math.round(
                        sizeParentTable * frequencies.get(i));
                curFK++;
            }
        }
        } finally {
            con.close();
        }
    }

    // *************************************************************************
    // synthetic data
    private void generateSkewedTables() {
        // Like modifyTPCH, this method ends the JVM here, so the tables below are generated only
        // once this exit is removed.
        System.out.println("re-activate it!");
        System.exit(0);
        // 150000 child keys and 1500000 parent rows, with one parent table built for each z value
        // below.
        int sizeChildTable = 150000;
        int sizeParentTable = 1500000;
        List<Double> zValues = new ArrayList<Double>();
        zValues.add(0.0);
        zValues.add(0.3);
        zValues.add(0.5);
        zValues.add(0.6);
        zValues.add(0.9);
        zValues.add(1.2);
        zValues.add(1.5);
        // generate child table
        String childTableName = "customer_pkonly";
        // The child table is loaded first and without a foreign key (null). Every parent table's
        // constraint references customer_pkonly(pk), which must exist before the ALTER TABLE in
        // materializeTable.
        List<Tuple> childTuples = generateChildTable(sizeChildTable);
        this.materializeTable(childTableName, childTuples, null, "ssdbm08");
        // generate parent tables
        for (Double z : zValues) {
            List<Tuple> parentTuples = generateZipfDataParentTable(
                    sizeChildTable, sizeParentTable, z, true);
            // Name example: z = 1.2 prints as "1.2" and becomes "o1_2z0_0u"; z = 0.5 yields
            // "o0_5z0_0u", the table computeImpactOfUnrefTuplesTPCH reads for the fraction "0.0".
            String ending = z.toString().replaceAll("\\.", "_") + "z0_0u";
            String parentTableName = "o" + ending;
            System.out.println(parentTableName);
            this.materializeTable(parentTableName, parentTuples, childTableName, "ssdbm08");
        }
    }

    /**
     * Builds one parent table per fraction u, spreading the z = 0.5 references only over the first
     * round((1 - u) * 150000) child keys, so the keys from there up to 149999 are never
     * referenced. It does not create customer_pkonly; that table, made by generateSkewedTables,
     * must already exist for each foreign key to be added.
     */
    private void generateUnrefTables() {
        // fixed parameter setting
        double z = 0.5;
        List<Double> unrefFractions = new ArrayList<Double>();
        unrefFractions.add(0.1);
        unrefFractions.add(0.2);
        unrefFractions.add(0.3);
        unrefFractions.add(0.4);
        unrefFractions.add(0.5);
        unrefFractions.add(0.6);
        unrefFractions.add(0.7);
        unrefFractions.add(0.8);
        unrefFractions.add(0.9);
        unrefFractions.add(0.99);
        int sizeChildTable = 150000;
        int sizeParentTable = 1500000;
        String childTableName = "customer_pkonly";
        // generate parent tables
        for (Double unrefFraction : unrefFractions) {
            // Example: u = 0.3 gives 105000 referenced child keys and 45000 unreferenced ones. The
            // parent still holds about 1500000 rows, since the frequencies over the smaller key
            // set still sum to 1.
            int modSizeChildTable = (int) Math.round((1 - unrefFraction)
                    * sizeChildTable);
            List<Tuple> parentTuples = generateZipfDataParentTable(
                    modSizeChildTable, sizeParentTable, z, true);
            String ending = "0_5z";
            // Rounding u * 1000 to an int and dividing by 10.0 yields a percentage with one
            // decimal: 0.3 gives 30.0, so the name is "o0_5z30_0u", and 0.99 gives 99.0.
            ending += new Double((int) Math.round(unrefFraction * 1000) / 10.0
                    ).toString().replaceAll("\\.", "_") + "u";
            String parentTableName = "o" + ending;
            System.out.println(parentTableName);
            this.materializeTable(parentTableName, parentTuples, childTableName, "ssdbm08");
        }
    }

    /**
     * Returns the normalised Zipf frequencies k^-z / H for ranks k = 1..N, where H is the sum of
     * all k^-z, so the list sums to 1 up to rounding. The list is descending for z > 0, flat at
     * 1/N for z = 0, and empty for N = 0.
     */
    private List<Double> generateZipfFrequencies(int N, double z) {
        List<Double> frequencies = new ArrayList<Double>(N);
        // Example: N = 3, z = 1 gives H = 1 + 0.5 + 0.333 = 1.833 and frequencies 0.545, 0.273 and
        // 0.182.
        double H = 0;
        for (int n = 1; n <= N; n++) {
            H += 1.0 / Math.pow(n, z);
        }
        for (int k = 1; k <= N; k++) {
            frequencies.add((1.0 / Math.pow(k, z)) / H);
        }
        return frequencies;
    }

    /**
     * Returns a new list holding the input's elements in random order, built by inserting element
     * i at a random index of the output; the input list is not modified.
     */
    private List<Double> simpleShuffle(List<Double> input) {
        List<Double> output = new ArrayList<Double>(input.size());
        int pos;
        for (int i = 0; i < input.size(); i++) {
            // pos = round(i * random) lies in 0..i, which is always a valid insertion index for a
            // list holding i elements. For example, i = 3 and random 0.4 give pos = round(1.2) =
            // 1, and the elements from index 1 on move one place right.
            pos = (int) Math.round(i * Math.random());
            output.add(pos, input.get(i));
        }
        return output;
    }

    /**
     * Builds the rows of a parent table as (pk, fk) tuples. Child key i gets round(sizeParentTable
     * * frequency_i) rows with fk = i, and pk counts from 0 across all children in child-key
     * order, so the rows referencing one child form a contiguous pk range.
     */
    private List<Tuple> generateZipfDataParentTable(int sizeChildTable,
            int sizeParentTable, double z, boolean shuffled) {
        List<Double> frequencies;
        // shuffled decides whether the child keys receive the frequencies in random order or in
        // descending order, where child 0 would be the most referenced for z > 0.
        if (shuffled) {
            frequencies = simpleShuffle(generateZipfFrequencies(
                    sizeChildTable, z));
        } else {
            frequencies = generateZipfFrequencies(sizeChildTable, z);
        }
        List<Tuple> tuples = new ArrayList<Tuple>(sizeParentTable);
        int pk = 0;
        int numRef;
        for (int i = 0; i < sizeChildTable; i++) {
            // The row count is the sum of the rounded counts, so it can differ slightly from
            // sizeParentTable, which only sizes the list. For z = 0 with 150000 children and
            // 1500000 rows, each child gets exactly 10 rows: pks 0-9 point to child 0, pks 10-19
            // to child 1, and so on.
            numRef = (int) Math.round(sizeParentTable * frequencies.get(i));
            for (int j = 0; j < numRef; j++) {
                tuples.add(new GenericTuple(
                        new IntegerValue(Integer.valueOf(pk++)),
                        new IntegerValue(Integer.valueOf(i))));
            }
        }
        return tuples;
    }

    /**
     * Creates child rows (i, -1) for i = 0..size-1; the -1 fills the FK column because
     * materializeTable gives every table the same two NOT NULL integer columns.
     */
    private List<Tuple> generateChildTable(int size) {
        List<Tuple> tuples = new ArrayList<Tuple>(size);
        for (int i = 0; i < size; i++) {
            tuples.add(new GenericTuple(
                    new IntegerValue(Integer.valueOf(i)),
                    new IntegerValue(Integer.valueOf(-1))));
        }
        return tuples;
    }

    /**
     * Recreates tableName as a two-column (PK, FK) table and loads the tuples through a
     * DB2JccWriter built with the INSERT statement, committing in batches. When childTableName is
     * given, it then adds a foreign key from fk to childTableName(pk). Failures are printed, not
     * rethrown, so the calling generator goes on with its next table.
     */
    private void materializeTable(String tableName, List<Tuple> tuples,
            String childTableName, String dbName) {
        // Two parameter markers, matching the two values of each GenericTuple built by the
        // generators.
        String sql = "INSERT INTO " + tableName + " VALUES(?,?)";
        try {
            DB2JccWriter writer = new DB2JccWriter(server, port, dbName,
                    user, password, sql);
            Connection con = writer.getConnection();
            Statement stmt = con.createStatement();
            try {
            try {
                stmt.executeUpdate("DROP TABLE " + tableName);
            } catch (SQLException e) {
                // nothing to do - table didn't exist before
            }
            // Any earlier table was dropped just above, so the table is created fresh with PK as
            // primary key, and a tuple list with a repeated pk value would make the load fail.
            stmt.executeUpdate("CREATE TABLE " + tableName + " (PK INT NOT NULL PRIMARY KEY, FK INT NOT NULL)");
            // Auto-commit is switched off on the writer's connection so rows are committed in
            // batches by the explicit COMMIT statements rather than one by one.
            con.setAutoCommit(false);
            for (int i = 0; i < tuples.size(); i++) {
                writer.write(tuples.get(i));
                // The test fires at i = 0, 10000, 20000 and so on, so the first batch holds just
                // the first row and each later batch 10000 rows.
                if (i % 10000 == 0) {
                    stmt.execute("COMMIT");
                }
            }
            // Commits the rows written after the last multiple of 10000, which no COMMIT inside
            // the loop covers.
            stmt.execute("COMMIT");
            // create fk
            if (childTableName != null) {
                // The constraint, named after the table with an "_fk" suffix, is added only after
                // all rows are loaded, so the inserts run on a table without a foreign key.
                stmt.executeUpdate("ALTER TABLE " + tableName
                        + " ADD CONSTRAINT " + tableName + "_fk "
                        + "FOREIGN KEY (fk) REFERENCES " + childTableName
                        + "(pk)");
                stmt.execute("COMMIT");
            }
            } finally {
            // Statement, writer and connection are closed in that order even when the load fails;
            // the exception then reaches the catch blocks below.
            stmt.close();
            writer.close();
            con.close();
            }
            // Reached only when every step succeeded; on failure a stack trace is printed instead
            // and the method returns.
            System.out.println("materialized table " + tableName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    // *********************************************************************************
    // EXPERIMENTS


    // *********************************************************************************
    // TPC-H DATABASE: IMPACT OF SKEW

    private void computeImpactOfSkewTPCH()
            throws ClassNotFoundException, SQLException {
        // Skew values are kept as strings so they can build the generated table names. "0.5" gives
        // "O0_5Z0_0U", the table generateSkewedTables created as "o0_5z0_0u", because unquoted SQL
        // identifiers are stored in upper case.
        String[] SKEW_FACTORS = new String[]
                {"0.0", "0.3", "0.5", "0.6", "0.9", "1.2", "1.5"};
        // Each fraction is applied to the summed row count of both tables to give the target
        // synopsis size.
        Double[] SAMPLING_FRACTIONS = new Double[]
                {0.0001, 0.00025, 0.0005, 0.00075, 0.001, 0.0025, 0.005, 0.0075,
                0.01, 0.03, 0.05, 0.08, 0.1};
        // information about experiment setting
        System.out.println("# SSDBM08Evaluation#computeImpactOfSkewTPCH()");
        System.out.println("#");
        System.out.println("# SKEW_FACTORS        = " + arrayToString(SKEW_FACTORS));
        System.out.println("# SAMPLING_FRACTIONS  = " + arrayToString(SAMPLING_FRACTIONS));
        System.out.println("#");
        // title
        System.out.println("# SKEW_FACTOR" + DEL + "SAMPLING_FRACTION" + DEL + "SAMPLESIZE" + DEL + "REFTABLESIZE_JS" + DEL + "REFTABLESIZE_LB");
        // open connection to DBMS
        Class.forName("com.ibm.db2.jcc.DB2Driver");
        // The connection is opened once and shared by every schema graph and every run in this
        // experiment.
        Connection con = DriverManager.getConnection(
                "jdbc:db2://" + server + ":" + port + "/" + cdbsDB, user, password);
        // loop over SKEW_FACTORS
        for (String skewFactor : SKEW_FACTORS) {
            // put together list of tablenames
            List<String> tableNames = new ArrayList<String>(2);
            tableNames.add("O" + skewFactor.replaceAll("\\.", "_") + "Z0_0U");
            tableNames.add("CUSTOMER_PKONLY");
            System.out.println("# " + tableNames);
            // create SchemaGraph
            SchemaGraph schemaGraph = SchemaGraph.fromDatabase(
                    con, tableNames, true, "evaluser", true);
            // compute database size
            int dbSize = 0;
            // dbSize sums the cardinalities the schema graph reports. If they match the generated
            // row counts, the z = 0.0 case gives 1500000 + 150000 = 1650000, and fraction 0.001
            // then targets 1650 tuples.
            for (String tableName : tableNames) {
                dbSize += schemaGraph.getNode(tableName).getCardinality();
            }
            // loop over sampling fractions
            for (double samplingFraction : SAMPLING_FRACTIONS) {
                // allocate synopsis size among tables
                double[] samplingFractions
                    = SpacePartitioner.getEquiSizeAllocation(schemaGraph,
                            (int) Math.round(dbSize * samplingFraction));
                // create JS
                ReferenceSampling sample = new JoinSynopsis(schemaGraph);
                // run JS algorithm
                sample.run(con, samplingFractions, true);
                // Only the JS run fills the SAMPLESIZE column; the LB run adds its reference-table
                // size and ends the line, so each row compares the two algorithms at the same
                // per-table fractions.
                System.out.print(skewFactor + DEL + samplingFraction + DEL
                        + sample.expectedSampleSize() + DEL
                        + sample.expectedRefTableSize() + DEL);
                // create LB
                schemaGraph.dropData();
                // The LB synopsis is built on the same schemaGraph as the JS one, after dropData
                // has been called on it; the JS figures were printed before that call.
                sample = new LinkedBernoulli(schemaGraph);
                // run LB algorithm
                sample.run(con, samplingFractions, true);
                System.out.println(sample.expectedRefTableSize());
            }
        }
    }

    // *********************************************************************************
    // TPCH DATABASE: EXPECTED SYNOPSIS SIZE

    private void computeImpactOfSynopsisSizeTPCH()
                throws ClassNotFoundException, SQLException {
        // Finer steps at small fractions (0.01% to 0.1%) and coarser ones up to 10%, each applied
        // to the total row count of all six tables.
        Double[] SAMPLING_FRACTIONS = new Double[]
                {0.0001, 0.00025, 0.0005, 0.00075, 0.001, 0.0025, 0.005, 0.0075, 0.01,
                0.03, 0.05, 0.08, 0.1};
        // The six TPC-H tables in one schema graph; the number-of-tables and memory-bound
        // experiments use the same list order.
        List<String> tableNames = new ArrayList<String>();
        tableNames.add("LINEITEM");
        tableNames.add("ORDERS");
        tableNames.add("CUSTOMER");
        tableNames.add("PARTSUPP");
        tableNames.add("PART");
        tableNames.add("SUPPLIER");
        // information about experiment setting
        System.out.println("# SSDBM08Evaluation#computeImpactOfSynopsisSizeTPCH()");
        System.out.println("#");
        System.out.println("# SAMPLING_FRACTIONS  = " + arrayToString(SAMPLING_FRACTIONS));
        System.out.println("# TABLENAMES          = " + tableNames);
        System.out.println("#");
        // title
        System.out.println("# SAMPLING_FRACTION" + DEL + "SAMPLESIZE" + DEL + "REFTABLESIZE_JS" + DEL + "REFTABLESIZE_LB");
        // open connection to DBMS
        Class.forName("com.ibm.db2.jcc.DB2Driver");
        // Unlike the skew and unreferenced-tuple tests, this one connects through tpchDB, and it
        // builds the schema graph once and reuses it for every fraction.
        Connection con = DriverManager.getConnection(
                "jdbc:db2://" + server + ":" + port + "/" + tpchDB, user, password);
        // create SchemaGraph
        SchemaGraph schemaGraph = SchemaGraph.fromDatabase(
                con, tableNames, true, "evaluser", true);
        // compute database size
        int dbSize = 0;
        // With the row counts listed in modifyTPCH, dbSize would be 6000003 + 1500000 + 150000 +
        // 800000 + 200000 + 10000 = 8660003, so fraction 0.01 targets 86600 tuples.
        for (String tableName : tableNames) {
            dbSize += schemaGraph.getNode(tableName).getCardinality();
        }
        // loop over sampling fractions
        for (double samplingFraction : SAMPLING_FRACTIONS) {
            // allocate synopsis size among tables
            double[] samplingFractions
                = SpacePartitioner.getEquiSizeAllocation(schemaGraph,
                        (int) Math.round(dbSize * samplingFraction));
            // create JS
            ReferenceSampling sample = new JoinSynopsis(schemaGraph);
            // run JS algorithm
            sample.run(con, samplingFractions, true);
            // Printed with print, not println; the LB value on the following line completes the
            // row.
            System.out.print(samplingFraction + DEL
                    + sample.expectedSampleSize() + DEL
                    + sample.expectedRefTableSize() + DEL);
            // create LB
            schemaGraph.dropData();
            // A fresh JoinSynopsis and LinkedBernoulli are created for every fraction, while one
            // schema graph is shared by all of them.
            sample = new LinkedBernoulli(schemaGraph);
            // run LB algorithm
            sample.run(con, samplingFractions, true);
            System.out.println(sample.expectedRefTableSize());
        }
    }

    // *********************************************************************************
    // TPCH DATABASE: RUNTIME, INFLUENCE OF NUMBER OF TABLES

    private void computeImapctOfNumberOfTablesTPCH()
                throws ClassNotFoundException, SQLException {
        // Fewer fractions than in the synopsis-size test, starting at 0.1%, since each one is
        // timed for every table count.
        Double[] SAMPLING_FRACTIONS = new Double[]
                {0.001, 0.0025, 0.005, 0.0075, 0.01, 0.03, 0.05, 0.08, 0.1};
        // Tables are added in this order, so the graph for i tables holds the first i names: i = 2
        // gives LINEITEM and ORDERS, and i = 6 gives all six.
        List<String> allTableNames = new ArrayList<String>();
        allTableNames.add("LINEITEM");
        allTableNames.add("ORDERS");
        allTableNames.add("CUSTOMER");
        allTableNames.add("PARTSUPP");
        allTableNames.add("PART");
        allTableNames.add("SUPPLIER");
        // information about experiment setting
        System.out.println("# SSDBM08Evaluation#computeImapctOfNumberOfTablesTPCH()");
        System.out.println("#");
        System.out.println("# SAMPLING_FRACTIONS  = " + arrayToString(SAMPLING_FRACTIONS));
        System.out.println("# TABLENAMES          = " + allTableNames);
        System.out.println("#");
        // title
        System.out.println("# ALGORITHM" + DEL + "NO_TABLES" + DEL + "SAMPLING_FRACTION" + DEL + "SAMPLESIZE" + DEL + "REFTABLESIZE" + DEL + "TIME");
        // open connection to DBMS
        Class.forName("com.ibm.db2.jcc.DB2Driver");
        // One Timer serves both algorithms; each measurement spans only the run call, so graph
        // building, allocation and dropData are not counted.
        Timer t = new Timer();
        Connection con = DriverManager.getConnection(
                "jdbc:db2://" + server + ":" + port + "/" + tpchDB, user, password);
        // loop over number of tables
        for (int i = 2; i < 7; i++) {
            // subList returns a view of the first i entries of allTableNames; the backing list is
            // never changed afterwards, so the view stays valid.
            List<String> tableNames = allTableNames.subList(0, i);
            System.out.println("# " + tableNames);
            // create SchemaGraph
            SchemaGraph schemaGraph = SchemaGraph.fromDatabase(
                    con, tableNames, true, "evaluser", true);
            // compute database size
            int dbSize = 0;
            for (String tableName : tableNames) {
                dbSize += schemaGraph.getNode(tableName).getCardinality();
            }
            // loop over sampling fractions
            for (double samplingFraction : SAMPLING_FRACTIONS) {
                // allocate synopsis size among tables
                double[] samplingFractions = new double[tableNames.size()];
                // The array allocated on the line above is replaced by the one
                // getEquiSizeAllocation returns.
                samplingFractions
                    = SpacePartitioner.getEquiSizeAllocation(schemaGraph,
                            (int) Math.round(dbSize * samplingFraction));
                // create JS
                ReferenceSampling sample = new JoinSynopsis(schemaGraph);
                // run JS algorithm
                t.start();
                sample.run(con, samplingFractions, true);
                t.stop();
                // JS and LB rows share one column layout and are told apart by the first field;
                // TIME is what the Timer reports for the last start/stop pair.
                System.out.println("JS" + DEL + Integer.toString(i) + DEL + samplingFraction + DEL
                        + sample.expectedSampleSize() + DEL
                        + sample.expectedRefTableSize() + DEL + t.getElapsedTime());
                // create LB
                schemaGraph.dropData();
                sample = new LinkedBernoulli(schemaGraph);
                // run LB algorithm
                t.start();
                sample.run(con, samplingFractions, true);
                t.stop();
                System.out.println("LB" + DEL + Integer.toString(i) + DEL + samplingFraction + DEL
                        + sample.expectedSampleSize() + DEL
                        + sample.expectedRefTableSize() + DEL + t.getElapsedTime());
            }
        }
    }

    // *********************************************************************************
    // TPC-H DATABASE: MEMORY BOUND

    private void memoryBoundTPCH()
            throws ClassNotFoundException, SQLException {
        // enable ReferenceSamplingData caching
        ReferenceSamplingData.enableCaching();
        // fixed parameter setting
        final int MAX_ITER = 1000;

        // The same six tables as the other TPC-H experiments; all of them take part in each
        // algorithm pass.
        List<String> tableNames = new ArrayList<String>();
        tableNames.add("LINEITEM");
        tableNames.add("ORDERS");
        tableNames.add("CUSTOMER");
        tableNames.add("PARTSUPP");
        tableNames.add("PART");
        tableNames.add("SUPPLIER");
        // Coarser fractions, 1% to 5%, each run through both a PolyBlockResizer and the iterative
        // resize loop below.
        Double[] SAMPLING_FRACTIONS = new Double[]
                {0.01, 0.02, 0.03, 0.04, 0.05};

        // PolyBlockAllocator parameter
        double EPSILON = Math.pow(0.01, tableNames.size());
        // EPSILON is 0.01 raised to the number of tables, 1e-12 for the six tables here; it goes
        // with DELTA, MAX_ITER and Integer.MAX_VALUE into the PolyBlockResizer.
        double DELTA = 0.0005;

        // iteration-based approach parameter
        double ACCURACY = 0.01;

        // information about experiment setting
        System.out.println("# SSDBM08Evaluation#memoryBoundTPCH()");
        System.out.println("#");
        System.out.println("# SAMPLING_FRACTIONS  = " + arrayToString(SAMPLING_FRACTIONS));
        System.out.println("# TABLENAMES          = " + tableNames);
        System.out.println("# EPSILON             = " + EPSILON);
        System.out.println("# DELTA               = " + DELTA);
        System.out.println("# ACCURACY            = " + ACCURACY);
        System.out.println("# MAX_ITER            = " + MAX_ITER);
        System.out.println("#");
        // title
        String title = "# SKEW_FACTOR" + DEL + "SAMPLING_FRACTION" + DEL
            + "target Synopsis size" + DEL + "q1_PB" + DEL + "q2_PB" + DEL
            + "SampleSize_PB" + DEL + "RefTableSize_PB" + DEL + "SynopsisSize_PB" + DEL
            + "time_PB" + DEL + "q1_ES" + DEL + "q2_ES" + DEL
            + "SampleSize_ES" + DEL + "RefTableSize_ES" + DEL + "SynopsisSize_ES" + DEL
            + "time_ES" + DEL + "numIterations" + DEL + "effectiveSamplingFraction";
        System.out.println(title);

        // open connection to DBMS
        Class.forName("com.ibm.db2.jcc.DB2Driver");
        Connection con = DriverManager.getConnection(
                "jdbc:db2://" + server + ":" + port + "/" + tpchDB, user, password);

        // loop over algorithms
        for (int syn = 0; syn <= 1; syn++) {
            // Pass 0 measures LinkedBernoulli and pass 1 JoinSynopsis; each pass reads its own
            // SchemaGraph from the database, so the two passes do not share a graph object.
            logger.debug("Reading schema graph");
            // create SchemaGraph
            SchemaGraph schemaGraph = SchemaGraph.fromDatabase(
                    con, tableNames, true, "evaluser", true);
            schemaGraph.print();
            // compute database size
            logger.debug("Computing table sizes");
            int dbsize = 0;
            for (String tableName : tableNames) {
                dbsize += schemaGraph.getNode(tableName).getCardinality();
            }
            // create synopsis
            logger.debug("Initializing synopsis");
            ReferenceSampling synopsis;
            if (syn == 0) {
                synopsis = new LinkedBernoulli(schemaGraph);
            } else {
                synopsis = new JoinSynopsis(schemaGraph);
            }
            // The synopsis is run once with fraction 0.0 before the size functions are built from
            // it. This run is not counted in the printed times.
            synopsis.run(con, 0.0, true);
            // create g functions
            Function g = new ExpectedSizeFunctionExact(synopsis, con);
            // All three size functions are built on the same synopsis and connection, after the
            // run with fraction 0.0, and are then shared by every fraction in this pass.
            Function gLower = new ExpectedSizeFunctionLower(synopsis, con);
            Function gUpper = new ExpectedSizeFunctionUpper(synopsis, con);
            logger.debug("Starting experiment");
            // loop over manual sampling fractions
            for (Double d : SAMPLING_FRACTIONS) {
                // The target is round(fraction * dbsize) but at least 1; with modifyTPCH's 8660003
                // rows, 0.01 gives 86600 and 0.05 gives 433000.
                double samplingFraction = d.doubleValue();
                // determine target synopsis size
                int size = Math.max((int) Math.round(samplingFraction * dbsize), 1);
                // run PolyBlockAllocator experiment
                Resizer resizer = new PolyBlockResizer(
                        size, g, gLower, gUpper, EPSILON, MAX_ITER, DELTA, Integer.MAX_VALUE);
                // The timer covers only resizer.run; creating the resizer is not measured.
                long start = System.currentTimeMillis();
                // The resizer works on the same synopsis object that the equi-size loop overwrites
                // next, so its sizes are printed right away, before that loop starts.
                resizer.run(synopsis, con, true);
                // The printed PolyBlock time covers the resize of this fraction only.
                long time = System.currentTimeMillis() - start;
                // print result
                System.out.print(samplingFraction + DEL + size + DEL);
                // printSizes prints each table's sampling fraction and the three expected sizes,
                // tab-terminated with no newline, and the PolyBlock time follows on the same row.
                this.printSizes(synopsis);
                System.out.print(time + DEL);
                // run equiSize experiment with resize loop
                long time_equiSize = 0;
                // size was left at the target and is rescaled each round, while targetSize keeps
                // the fixed goal every round is compared against.
                int targetSize = size;
                int numIterations = 0;
                double effectiveSamplingFraction = 0;
                double resultingSize;
                // Each round allocates size equally over the tables, runs the synopsis and
                // compares its expected size with the target. The loop ends only when the result
                // lies within 1% of targetSize, and numIterations counts every round, including
                // the last one.
                while (true) {
                    numIterations++;
                    start = System.currentTimeMillis();
                    double[] samplingFractions
                        = SpacePartitioner.getEquiSizeAllocation(schemaGraph, size);
                    synopsis.run(con, samplingFractions, true);
                    // Only allocation and run are timed, summed over all rounds; the comparison
                    // and rescaling are not counted.
                    time_equiSize += System.currentTimeMillis() - start;
                    resultingSize = synopsis.expectedSize();
                    // Both branches scale size by targetSize / resultingSize. Target 1000 with
                    // result 1250 gives offset 0.2 and size * 0.8, while result 800 gives offset
                    // 0.25 and size * 1.25.
                    if (resultingSize > targetSize * 1.01) {
                        double offset = 1 - ((double) targetSize / resultingSize);
                        size = (int) Math.round((1 - offset) * size);
                    } else if (resultingSize < targetSize * 0.99) {
                        double offset = ((double) targetSize / resultingSize) - 1;
                        size = (int) Math.round((1 + offset) * size);
                    } else {
                        break;
                    }
                }
                // The share of the database the final synopsis is expected to occupy; for example,
                // 86600 expected tuples over 8660003 rows give 0.01.
                effectiveSamplingFraction = resultingSize / dbsize;
                // print result
                this.printSizes(synopsis);
                // Ends the row begun before the PolyBlock run.
                System.out.println(time_equiSize + DEL + numIterations + DEL + effectiveSamplingFraction);
            }
        }
    }

    /**
     * Prints each table's sampling fraction in the order getSortedTableNames returns, then the
     * expected sample, reference-table and total sizes. Every value is followed by DEL and no
     * newline, so callers append more columns and end the row themselves.
     */
    private void printSizes(ReferenceSampling sample) {
        SchemaGraph schemaGraph = sample.getSchemaGraph();
        SchemaGraphNode node;
        ReferenceSamplingData data;
        for (String tableName : schemaGraph.getSortedTableNames()) {
            node = schemaGraph.getNode(tableName);
            // The cast requires each node's data to be a ReferenceSamplingData, which is why every
            // call in this class comes right after a run or resize of the synopsis.
            data = (ReferenceSamplingData) node.getData();
            System.out.print(data.getSamplingFraction() + DEL);
        }
        System.out.print(sample.expectedSampleSize() + DEL
                + sample.expectedRefTableSize() + DEL
                + sample.expectedSize() + DEL);
    }


    // *********************************************************************************
    // TPC-H DATABASE: IMPACT OF UNREFERENCED TUPLES

    private void computeImpactOfUnrefTuplesTPCH()
            throws ClassNotFoundException, SQLException {
        // Percentages as strings matching the names generateUnrefTables builds: "30.0" selects
        // "O0_5Z30_0U", and "0.0" selects the z = 0.5 table from generateSkewedTables, whose name
        // ends in the same "0_0U".
        String[] UNREF_FRACTIONS = new String[]
                {"0.0", "10.0", "20.0", "30.0", "40.0", "50.0", "60.0", "70.0", "80.0", "90.0", "99.0"};
        Double[] SAMPLING_FRACTIONS = new Double[]
                {0.001, 0.0025, 0.005, 0.0075, 0.01, 0.03, 0.05, 0.08, 0.1};
        // information about experiment setting
        System.out.println("# SSDBM08Evaluation#computeImpactOfUnrefTuplesTPCH()");
        System.out.println("#");
        System.out.println("# UNREF_FRACTIONS     = " + arrayToString(UNREF_FRACTIONS));
        System.out.println("# SAMPLING_FRACTIONS  = " + arrayToString(SAMPLING_FRACTIONS));
        System.out.println("#");
        // title
        System.out.println("# UNREF_FRACTION" + DEL + "SAMPLING_FRACTION" + DEL + "SAMPLESIZE" + DEL + "REFTABLESIZE_JS" + DEL + "REFTABLESIZE_LB");
        // open connection to DBMS
        Class.forName("com.ibm.db2.jcc.DB2Driver");
        // Like the skew test, this connects through cdbsDB, which holds the same database name
        // materializeTable was given for the synthetic tables.
        Connection con = DriverManager.getConnection(
                "jdbc:db2://" + server + ":" + port + "/" + cdbsDB, user, password);
        // loop over UNREF_FRACTIONS
        for (String unrefFraction : UNREF_FRACTIONS) {
            // put together list of tablenames
            List<String> tableNames = new ArrayList<String>(2);
            tableNames.add("O0_5Z" + unrefFraction.replaceAll("\\.", "_") + "U");
            tableNames.add("CUSTOMER_PKONLY");
            System.out.println("# " + tableNames);
            // create SchemaGraph
            SchemaGraph schemaGraph = SchemaGraph.fromDatabase(
                    con, tableNames, true, "evaluser", true);
            // compute database size
            int dbSize = 0;
            // The parent table holds about 1500000 rows at every fraction, so dbSize stays near
            // 1650000 and the targets are comparable across unreferenced fractions.
            for (String tableName : tableNames) {
                dbSize += schemaGraph.getNode(tableName).getCardinality();
            }
            // loop over sampling fractions
            for (double samplingFraction : SAMPLING_FRACTIONS) {
                // allocate synopsis size among tables
                double[] samplingFractions
                    = SpacePartitioner.getEquiSizeAllocation(schemaGraph,
                            (int) Math.round(dbSize * samplingFraction));
                // create JS
                ReferenceSampling sample = new JoinSynopsis(schemaGraph);
                // run JS algorithm
                sample.run(con, samplingFractions, true);
                // The same row layout as the skew test, with the unreferenced percentage in the
                // first column.
                System.out.print(unrefFraction + DEL + samplingFraction + DEL
                        + sample.expectedSampleSize() + DEL
                        + sample.expectedRefTableSize() + DEL);
                // create LB
                schemaGraph.dropData();
                sample = new LinkedBernoulli(schemaGraph);
                // run LB algorithm
                sample.run(con, samplingFractions, true);
                System.out.println(sample.expectedRefTableSize());
            }
        }
    }

    // *********************************************************************************
    // CDBS DATABASE: EXPECTED SYNOPSIS SIZE

    private void expectedSynopsisSizeCDBS()
                throws ClassNotFoundException, SQLException {
        // The same fractions as the unreferenced-tuple test, here applied over the thirteen CDBS
        // tables listed below.
        Double[] SAMPLING_FRACTIONS = new Double[]
                {0.001, 0.0025, 0.005, 0.0075, 0.01, 0.03, 0.05, 0.08, 0.1};
        // The capacity of 4 only sizes the initial array; the list grows to hold all thirteen
        // names.
        List<String> tableNames = new ArrayList<String>(4);
        tableNames.add("APP_PARTY");
        tableNames.add("PARTY");
        tableNames.add("FAC_PARTY");
        tableNames.add("FM_ENG_DATA");
        tableNames.add("ANT_PATTERN");
        tableNames.add("ANT_MAKE");
        tableNames.add("AM_ENG_DATA");
        tableNames.add("FACILITY");
        tableNames.add("AM_AUGS");
        tableNames.add("AM_TOWERS");
        tableNames.add("AM_ANT_SYS");
        tableNames.add("APP_TRACKING");
        tableNames.add("FM_APP_INDICATORS");
        // information about experiment setting
        System.out.println("# SSDBM08Evaluation#expectedSynopsisSizePropAllocationCDBS()");
        System.out.println("#");
        System.out.println("# SAMPLING_FRACTIONS  = " + arrayToString(SAMPLING_FRACTIONS));
        System.out.println("# table names         = " + tableNames);
        System.out.println("#");
        // title
        System.out.println("# SAMPLING_FRACTION" + DEL + "SAMPLESIZE" + DEL + "REFTABLESIZE_JS" + DEL + "REFTABLESIZE_LB");
        // open connection to DBMS
        Class.forName("com.ibm.db2.jcc.DB2Driver");
        Connection con = DriverManager.getConnection(
                "jdbc:db2://" + server + ":" + port + "/" + cdbsDB, user, password);
        // create SchemaGraph
        SchemaGraph schemaGraph = SchemaGraph.fromDatabase(
                con, tableNames, true, "evaluser", true);
        // compute database size
        int dbSize = 0;
        // dbSize covers all thirteen tables, and each target is split across them by
        // getEquiSizeAllocation.
        for (String tableName : tableNames) {
            dbSize += schemaGraph.getNode(tableName).getCardinality();
        }
        // loop over sampling fractions
        for (double samplingFraction : SAMPLING_FRACTIONS) {
            // allocate synopsis size among tables
            double[] samplingFractions
                = SpacePartitioner.getEquiSizeAllocation(schemaGraph,
                        (int) Math.round(dbSize * samplingFraction));
            // create JS
            ReferenceSampling sample = new JoinSynopsis(schemaGraph);
            // run JS algorithm
            sample.run(con, samplingFractions, true);
            System.out.print(samplingFraction + DEL
                    + sample.expectedSampleSize() + DEL
                    + sample.expectedRefTableSize() + DEL);
            // create LB
            schemaGraph.dropData();
            // As in the TPC-H tests, JS runs first on the shared graph, dropData is called, and LB
            // then runs with the same per-table fractions.
            sample = new LinkedBernoulli(schemaGraph);
            // run LB algorithm
            sample.run(con, samplingFractions, true);
            System.out.println(sample.expectedRefTableSize());
        }
    }

    // *********************************************************************************
    // CDBS DATABASE: RUNTIME, INFLUENCE OF NUMBER OF TABLES

    private void computeImapctOfNumberOfTablesCDBS()
                throws ClassNotFoundException, SQLException {
        // A single fraction, 1%; this experiment varies only the number of tables.
        Double[] SAMPLING_FRACTIONS = new Double[]
                {0.01};
        // information about experiment setting
        System.out.println("# SSDBM08Evaluation#computeImapctOfNumberOfTablesPropAllocationCDBS()");
        System.out.println("#");
        System.out.println("# SAMPLING_FRACTIONS  = " + arrayToString(SAMPLING_FRACTIONS));
        System.out.println("#");
        // title
        System.out.println("# ALGORITHM" + DEL + "NO_TABLES" + DEL + "SAMPLING_FRACTION" + DEL + "SAMPLESIZE" + DEL + "REFTABLESIZE" + DEL + "TIME");
        // open connection to DBMS
        Class.forName("com.ibm.db2.jcc.DB2Driver");
        // One Timer is restarted around each run call and read right after it.
        Timer t = new Timer();
        Connection con = DriverManager.getConnection(
                "jdbc:db2://" + server + ":" + port + "/" + cdbsDB, user, password);
        // generate table names list
        List<String> allTables = new ArrayList<String>(4);
        // Fourteen tables; unlike the synopsis-size test this list includes APPLICATION, and its
        // order fixes which table is added at each step.
        allTables.add("FM_ENG_DATA");
        allTables.add("ANT_MAKE");
        allTables.add("ANT_PATTERN");
        allTables.add("FACILITY");
        allTables.add("AM_ENG_DATA");
        allTables.add("APPLICATION");
        allTables.add("APP_PARTY");
        allTables.add("FAC_PARTY");
        allTables.add("PARTY");
        allTables.add("AM_ANT_SYS");
        allTables.add("AM_AUGS");
        allTables.add("AM_TOWERS");
        allTables.add("APP_TRACKING");
        allTables.add("FM_APP_INDICATORS");
        // loop over number of tables
        for (int i = 2; i < 15; i++) {
            // The list is rebuilt for each i from the first i entries, for i from 2 up to all 14.
            List<String> tableNames = new ArrayList<String>(2);
            for (int j = 0; j < i; j++) {
                tableNames.add(allTables.get(j));
            }
            System.out.println("# " + tableNames);
            // create SchemaGraph
            SchemaGraph schemaGraph = SchemaGraph.fromDatabase(
                    con, tableNames, true, "evaluser", true);
            // compute database size
            int dbSize = 0;
            for (String tableName : tableNames) {
                dbSize += schemaGraph.getNode(tableName).getCardinality();
            }
            // loop over sampling fractions
            for (double samplingFraction : SAMPLING_FRACTIONS) {
                // allocate synopsis size among tables
                double[] samplingFractions
                    = SpacePartitioner.getEquiSizeAllocation(schemaGraph,
                            (int) Math.round(dbSize * samplingFraction));
                // create JS
                ReferenceSampling sample = new JoinSynopsis(schemaGraph);
                // run JS algorithm
                t.start();
                sample.run(con, samplingFractions, true);
                t.stop();
                System.out.println("JS" + DEL + Integer.toString(i) + DEL + samplingFraction + DEL
                        + sample.expectedSampleSize() + DEL
                        + sample.expectedRefTableSize() + DEL + t.getElapsedTime());
                // create LB
                schemaGraph.dropData();
                // The LB run reuses the allocation computed for JS, so both algorithms run with
                // identical per-table fractions.
                sample = new LinkedBernoulli(schemaGraph);
                // run LB algorithm
                t.start();
                sample.run(con, samplingFractions, true);
                t.stop();
                System.out.println("LB" + DEL + Integer.toString(i) + DEL + samplingFraction + DEL
                        + sample.expectedSampleSize() + DEL
                        + sample.expectedRefTableSize() + DEL + t.getElapsedTime());
            }
        }
    }

    // *********************************************************************************
    // CDBS DATABASE: MEMORY BOUND

    private void memoryBoundCDBS()
            throws ClassNotFoundException, SQLException {
        Double[] SAMPLING_FRACTIONS = new Double[]
                {0.001, 0.0025, 0.005, 0.0075, 0.01, 0.03, 0.05, 0.08, 0.1};

        // PolyBlockResizer parameters
        double EPSILON = 1E-6;
        // EPSILON 1e-6 and DELTA 1e-4 go to the four-argument PolyBlockResizer, whereas
        // memoryBoundTPCH derives EPSILON from the table count.
        double DELTA = 1E-4;

        // tablenames
        List<String> tableNames = new ArrayList<String>(4);
        // Four CDBS tables; one LinkedBernoulli synopsis over them is reused by the PolyBlock and
        // proportional-allocation phases of every fraction.
        tableNames.add("AM_TOWERS");
        tableNames.add("AM_ANT_SYS");
        tableNames.add("APPLICATION");
        tableNames.add("FACILITY");

        // information about experiment setting
        System.out.println("# SSDBM08Evaluation#memoryBoundCDBS()");
        System.out.println("# NOTE: CORRECTED SAMPLING FRACTIONS FOR PROPORTIONAL ALLOCATION + with fractional resizing");
        System.out.println("#");
        System.out.println("# SAMPLING_FRACTIONS  = " + arrayToString(SAMPLING_FRACTIONS));
        System.out.println("# EPSILON             = " + EPSILON);
        System.out.println("# DELTA               = " + DELTA);
        System.out.println("# Tablenames          = " + tableNames);
        System.out.println("#");
        // title
        System.out.println("# PB = PolyBlock; PA = Proportional Allocation w/ fractional resizing;" +
                " JS = Join Synopses w/ proportional allocation and fractional resizing");
        String title = "# SAMPLING_FRACTION" + DEL + "Synopsis size" + DEL
            + "q1PB" + DEL + "..., q4PB" + DEL
            + "SampleSizePB" + DEL + "RefTableSizePB" + DEL + "SynopsisSizePB" + DEL
            + "timePB" + DEL + "q1PA" + DEL + "..., q4PA" + DEL
            + "SampleSizePA" + DEL + "RefTableSizePA" + DEL + "SynopsisSizePA" + DEL
            + "timePA" + DEL + "q1JS" + DEL + "..., q4JS" + DEL
            + "SampleSizeJS" + DEL + "RefTableSizeJS" + DEL + "SynopsisSizeJS" + DEL
            + "timeJS";
        System.out.println(title);

        // open connection to DBMS
        Class.forName("com.ibm.db2.jcc.DB2Driver");
        Connection con = DriverManager.getConnection(
                "jdbc:db2://" + server + ":" + port + "/" + cdbsDB, user, password);

        // create SchemaGraph
        SchemaGraph schemaGraph = SchemaGraph.fromDatabase(
                con, tableNames, true, "evaluser", true);
        // compute database size
        int dbsize = 0;
        for (String tableName : tableNames) {
            dbsize += schemaGraph.getNode(tableName).getCardinality();
        }
        // create LB
        ReferenceSampling lb = new LinkedBernoulli(schemaGraph);
        // LB is run once with fraction 0.01 before the exact size function is built from it.
        // The printed t_poly does not include this run.
        lb.run(con, 0.01, true);
        // create g function
        Function g = new ExpectedSizeFunctionExact(lb, con);
        // loop over manual sampling fractions
        for (double samplingFraction : SAMPLING_FRACTIONS) {
            // determine target synopsis size
            int size = (int) Math.round(samplingFraction * dbsize);
            // The target here is round(fraction * dbsize) with no lower bound of 1, unlike
            // memoryBoundTPCH; this print opens the row that the three phases extend.
            System.out.print(samplingFraction + DEL + size + DEL);
            // run PolyBlockAllocator experiment
            Resizer resizer = new PolyBlockResizer(size, g, EPSILON, DELTA);
            // Each phase keeps its own time: t_poly for the resizer, t_pa for allocation, LB run
            // and fractional resize, and t_js for the JS pipeline.
            long start = System.currentTimeMillis();
            // The resizer changes lb in place, and printSizes reads that state immediately, since
            // the PA phase below reruns lb with new fractions.
            resizer.run(lb, con, true);
            // t_poly holds the PolyBlock time of this fraction only.
            long t_poly = System.currentTimeMillis() - start;
            // print result
            this.printSizes(lb);
            System.out.print(t_poly + DEL);
            // run PA experiment with fractional resizing
            start = System.currentTimeMillis();
            // allocate synopsis size among tables
            double[] samplingFractions
                = SpacePartitioner.getEquiSizeAllocation(schemaGraph, size);
            // run LB algorithm
            lb.run(con, samplingFractions, true);
            // The time so far covers allocation and the LB run; the FractionalResizer time is
            // added after it.
            long t_pa = System.currentTimeMillis() - start;
            // One FractionalResizer built with the target size is run on lb here and again on js
            // below.
            FractionalResizer fr = new FractionalResizer(size);
            start = System.currentTimeMillis();
            fr.run(lb, con, true);
            t_pa += System.currentTimeMillis() - start;
            // print result
            this.printSizes(lb);
            System.out.print(t_pa + DEL);
            // run JS experiment
            start = System.currentTimeMillis();
            // allocate synopsis size among tables
            double[] propSamplingFractions
                = SpacePartitioner.getEquiSizeAllocation(schemaGraph,
                        (int) Math.round(dbsize * samplingFraction));
            // create JS
            ReferenceSampling js = new JoinSynopsis(schemaGraph);
            // run JS algorithm
            js.run(con, propSamplingFractions, true);
            // round(dbsize * samplingFraction) equals size, so JS starts from the same allocation
            // the PA phase used; t_js so far covers allocation, construction and the JS run.
            long t_js = System.currentTimeMillis() - start;
            // fractional resizing
            start = System.currentTimeMillis();
            fr.run(js, con, true);
            t_js += System.currentTimeMillis() - start;
            // print result
            this.printSizes(js);
            System.out.print(t_js + DEL);
            // Ends the row after the third time column.
            System.out.println();
        }
    }

    // *********************************************************************************
    // done experiments

    /**
     * Main-Method.
     * @param args
     */
    public static void main(String[] args) {
        // Passes the command-line arguments to the run method inherited from EvaluationTUI, which
        // expects the one mandatory argument set in the constructor.
        SSDBM08Evaluation myEval = new SSDBM08Evaluation();
        myEval.run(args);
    }

}
