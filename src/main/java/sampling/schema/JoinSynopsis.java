/*
 * Join-synopsis flavour of reference sampling: the inherited run calls newData once per table, and
 * each call builds a JoinSynopsisData for that schema node. When the node already holds
 * ReferenceSamplingData, that object's cached tuple iterator is handed on to the new one. main
 * connects over JDBC, builds the schema graph for five tables, samples at fraction 0.1 and prints
 * the time of each run.
 */
package sampling.schema;

import evaluation.Timer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

import relational.schema.SchemaGraph;
import relational.schema.SchemaGraphNode;

public class JoinSynopsis extends ReferenceSampling {

    public JoinSynopsis(SchemaGraph schemaGraph) {
		super(schemaGraph);
	}

	@Override
    public JoinSynopsisData newData(SchemaGraphNode node, double samplingFraction) {
    	if (node.getData() != null && node.getData() instanceof ReferenceSamplingData) {
    		// Read the old data before constructing, because the JoinSynopsisData constructor
    		// registers itself on the node and getData then returns the new object.
    		ReferenceSamplingData oldData = (ReferenceSamplingData)node.getData();
    		JoinSynopsisData newData = new JoinSynopsisData(node, random, samplingFraction);
    		newData.copyCache(oldData);
    		return newData;
    	}
    	else
    		return new JoinSynopsisData(node, random, samplingFraction);
    }
    
    public static void main(String[] args) throws ClassNotFoundException, SQLException {
		final int RUNS = 1;
		Class.forName("com.ibm.db2.jcc.DB2Driver"); 
		Connection con = DriverManager.getConnection("jdbc:db2:g0_1z1_5");				
		List<String> tableNames = new Vector<>();
		tableNames.add("PARTSUPP");
		tableNames.add("SUPPLIER");
		tableNames.add("CUSTOMER");
		tableNames.add("LINEITEM");
		tableNames.add("ORDERS");
		SchemaGraph schemaGraph = SchemaGraph.fromDatabase(con, tableNames, true);
		System.out.println("# Tables: " + schemaGraph.getTableNames());
		System.out.println("#");
		Timer t = new Timer();
		ReferenceSampling rs = new JoinSynopsis(schemaGraph);
		for (int i = 0; i < RUNS; i++) {
			t.start();
			rs.run(con, 0.1);
			t.stop();
			System.out.println("# Total time: " + t);
			schemaGraph.dropData();
		}
		con.close();
	}

}
