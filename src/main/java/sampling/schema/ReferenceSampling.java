package sampling.schema;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import math.random.MyRandom;

import relational.schema.SchemaGraph;
import relational.schema.SchemaGraphNode;

/**
 * Simple driver for sampling over a given schema graph.
 */
public abstract class ReferenceSampling {

	protected SchemaGraph schemaGraph;
	/**
	 * One generator shared by all data objects this driver creates.
	 */
	protected MyRandom random;

	public ReferenceSampling(SchemaGraph schemaGraph) {
		this.schemaGraph = schemaGraph;
		this.random = new MyRandom();
	}
	
	/**
	 * Run sampling
	 * @param con
	 * @param samplingFraction
	 * @throws SQLException
	 */
	public void run(Connection con, double samplingFraction) throws SQLException {
		run(con, samplingFraction, false);
	}
	
	/**
	 * Run sampling
	 * @param con
	 * @param samplingFraction
	 * @throws SQLException
	 */
	public void run(Connection con, double samplingFraction, boolean dryRun) throws SQLException {
	    // The sorted order must put every referring table before the tables it references, because
	    // initialize reads the referrers' reference maps.
	    List<String> tableNames = schemaGraph.getSortedTableNames();
	    for (String tableName : tableNames) {
			SchemaGraphNode node = schemaGraph.getNode(tableName);
			// Fresh data registers itself on the node and replaces the previous data.
			ReferenceSamplingData data = newData(node, samplingFraction);
			data.run(con, dryRun);
			// A dry run only computes probabilities; nothing is materialized.
			if (!dryRun)
				data.materialize();
		}
	}
	

    /**
     * Run sampling
     * @param con
     * @param samplingFractions
     * @throws SQLException
     */
    public void run(Connection con, double[] samplingFractions, boolean dryRun) throws SQLException {
        List<String> tableNames = schemaGraph.getSortedTableNames();        
        for (int i = 0; i < tableNames.size(); i++) {
            String tableName = tableNames.get(i);
            // Fractions are matched to tables by sorted position; the array needs at least one
            // entry per table.
            double samplingFraction = samplingFractions[i];
            SchemaGraphNode node = schemaGraph.getNode(tableName);
            ReferenceSamplingData data = newData(node, samplingFraction);
            data.run(con, dryRun);
            if (!dryRun)
                data.materialize();
        }
    }
    
	
	/**
	 * Rerun sampling
	 * @param con
	 * @throws SQLException
	 */
	public void rerun(Connection con) throws SQLException {
		rerun(con, false);
	}
	
	/**
	 * Rerun sampling
	 * @param con
	 * @throws SQLException
	 */
	public void rerun(Connection con, boolean dryRun) throws SQLException {
	    List<String> tableNames = schemaGraph.getSortedTableNames();
	    for (String tableName : tableNames) {
			SchemaGraphNode node = schemaGraph.getNode(tableName);
			// Requires every node to hold data from an earlier run.
			ReferenceSamplingData data = (ReferenceSamplingData)node.getData();
			// Only dirty tables are resampled; makeDirty has already marked every successor, so
			// downstream tables follow later in the same pass.
			if (data.isDirty()) {
				data.run(con, dryRun);
				if (!dryRun)
					data.materialize();
			}
		}
	}
	
    /**
     * Construct new ReferenceSamplingData for the given node and sampling fraction
     * @param node
     * @param samplingFraction
     * @return
     */
	public abstract ReferenceSamplingData newData(SchemaGraphNode node, double samplingFraction);
	
	/**
	 * These totals require every node to hold data; a node without it causes a
	 * NullPointerException.
	 */
	public int totalSampleSize() {
		int result = 0;
		for (String tableName : schemaGraph.getTableNames()) {
			SchemaGraphNode node = schemaGraph.getNode(tableName);
			ReferenceSamplingData data = (ReferenceSamplingData)node.getData();
			result += data.getSample().size();
		}
		return result;
	}
	
	public int totalRefTableSize() {
		int result = 0;
		for (String tableName : schemaGraph.getTableNames()) {
			SchemaGraphNode node = schemaGraph.getNode(tableName);
			ReferenceSamplingData data = (ReferenceSamplingData)node.getData();
			result += data.getRefTable().size();
		}
		return result;
	}
	
	public int totalSize() {
		int result = 0;
		for (String tableName : schemaGraph.getTableNames()) {
			SchemaGraphNode node = schemaGraph.getNode(tableName);
			ReferenceSamplingData data = (ReferenceSamplingData)node.getData();
			result += data.getSample().size() + data.getRefTable().size();
		}
		return result;
	}
	
	/**
	 * Executed after materialization,
	 * for estimation of sampling fractions before materialization use {@link ReferenceSamplingData#expectedSize(double)} instead.
	 * @return
	 */
	public double expectedSize() {
		double expectedSize = 0;
		for (String tableName : schemaGraph.getTableNames()) {
			SchemaGraphNode node = schemaGraph.getNode(tableName);
			ReferenceSamplingData data = (ReferenceSamplingData)node.getData();
			expectedSize += data.expectedSize();
		}
		return expectedSize;
	}
	
	/**
	 * Executed after materialization,
	 * for estimation of sampling fractions before materialization use {@link ReferenceSamplingData#expectedSize(double)} instead.
	 * @return
	 */
	public double expectedSampleSize() {
		double expectedSize = 0;
		for (String tableName : schemaGraph.getTableNames()) {
			SchemaGraphNode node = schemaGraph.getNode(tableName);
			ReferenceSamplingData data = (ReferenceSamplingData)node.getData();
			expectedSize += data.expectedSampleSize();
		}
		return expectedSize;
	}
	
	/**
	 * Executed after materialization,
	 * for estimation of sampling fractions before materialization use {@link ReferenceSamplingData#expectedSize(double)} instead.
	 * @return
	 */
	public double expectedRefTableSize() {
		double expectedSize = 0;
		for (String tableName : schemaGraph.getTableNames()) {
			SchemaGraphNode node = schemaGraph.getNode(tableName);
			ReferenceSamplingData data = (ReferenceSamplingData)node.getData();
			expectedSize += data.expectedRefTableSize();
		}
		return expectedSize;
	}

	public SchemaGraph getSchemaGraph() {
		return schemaGraph;
	}
	
	public double getAvgSamplingFraction() {
	    double qavg = 1.0;
	    Set<String> tableNames = schemaGraph.getTableNames();
	    for (String tableName : tableNames) {
			SchemaGraphNode node = schemaGraph.getNode(tableName);
			ReferenceSamplingData data = (ReferenceSamplingData)node.getData();
			qavg *= data.getSamplingFraction();
	    }
	    // Geometric mean of the per-table fractions: 0.1 and 0.4 give sqrt(0.04) = 0.2. A zero
	    // fraction makes it 0; an empty graph yields NaN, since 1 to the power of infinity is NaN
	    // in Java.
	    return Math.pow(qavg, 1.0/tableNames.size());	    
	}

}
