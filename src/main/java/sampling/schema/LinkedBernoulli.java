/*
 * Linked Bernoulli variant of reference sampling: newData creates a LinkedBernoulliData per node
 * and passes on the cached tuple iterator from the node's earlier ReferenceSamplingData. main
 * samples six tables at fraction 0.1, then checks the estimates for NATION. For each key it counts
 * in how many runs a NATION tuple was actually stored, and prints that share beside the inclusion
 * probability recorded by the last run.
 */
package sampling.schema;

import data.type.Tuple;

import evaluation.Timer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import relational.schema.SchemaGraph;
import relational.schema.SchemaGraphNode;

public class LinkedBernoulli extends ReferenceSampling {

	public LinkedBernoulli(SchemaGraph schemaGraph) {
		super(schemaGraph);
	}

	@Override
	public LinkedBernoulliData newData(SchemaGraphNode node, double samplingFraction) {
    	if (node.getData() != null && node.getData() instanceof ReferenceSamplingData) {
    		// Taken before construction, because the LinkedBernoulliData constructor replaces the
    		// node's data with itself.
    		ReferenceSamplingData oldData = (ReferenceSamplingData)node.getData();
    		LinkedBernoulliData newData = new LinkedBernoulliData(node, random, samplingFraction);
    		newData.copyCache(oldData);
    		return newData;
    	}
    	else
    		return new LinkedBernoulliData(node, random, samplingFraction);
	}
	
	public static void main(String[] args) throws ClassNotFoundException, SQLException {
		final int RUNS = 1;
		Class.forName("com.ibm.db2.jcc.DB2Driver"); 
		Connection con = DriverManager.getConnection("jdbc:db2://db-host.example:50004/g0_1z0_0", "USERNAME", "PASSWORD");
		List<String> tableNames = new Vector<>();
		tableNames.add("PARTSUPP");
		tableNames.add("SUPPLIER");
		tableNames.add("CUSTOMER");
		tableNames.add("NATION");
		tableNames.add("LINEITEM");
		tableNames.add("ORDERS");
		SchemaGraph schemaGraph = SchemaGraph.fromDatabase(con, tableNames, true);
		System.out.println("# Tables: " + schemaGraph.getTableNames());
		System.out.println("#");
		Timer t = new Timer();
		ReferenceSampling rs = new LinkedBernoulli(schemaGraph);

		Map<Tuple, Integer> realRefs = new HashMap<Tuple, Integer>();
		KeyMap expectedRefs = null;
		for (int i = 0; i < RUNS; i++) {
			t.start();
			rs.run(con, 0.1);
			t.stop();
			System.out.println("# Total time: " + t);
			// After run, the node holds the LinkedBernoulliData just built for NATION; its
			// references map has one entry per key value that referencing tables point at.
			LinkedBernoulliData data = (LinkedBernoulliData)(schemaGraph.getNode("NATION").getData());
			for (Map.Entry<Tuple, KeyDescriptor> entry : data.getReferences().entrySet()) {
				Integer oldReferences = realRefs.get(entry.getKey());
				if (oldReferences == null)
					oldReferences = 0;
				if (entry.getValue().isIncluded())
					oldReferences++;
				realRefs.put(entry.getKey(), oldReferences);
			}
			// Only the last run's map is kept to supply the expected probabilities.
			expectedRefs = data.getReferences();
			schemaGraph.dropData();
		}
		for (Map.Entry<Tuple, Integer> e : realRefs.entrySet()) {
			System.out.print(e.getKey() + ": ");
			System.out.print("expected " + expectedRefs.get(e.getKey()).getProbability() + ". ");
			// Share of runs in which the key was stored; with RUNS = 1 this is either 0.0 or 1.0.
			System.out.println("found " + ((double)e.getValue() / RUNS));
		}
		con.close();
	}

}
