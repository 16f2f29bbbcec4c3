/*
 * Computes an upper estimate of the overall sample size for a vertex of per-table sampling
 * fractions, using cached cardinalities instead of querying. The constructor records table names
 * and cardinalities in sorted order. f walks that order: each table inherits its predecessors'
 * sizes plus its own fraction of rows, capped at its cardinality, and the results are summed.
 */
package sampling.schema.resizing;

import data.type.Vertex;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import math.functions.Function;

import relational.schema.SchemaGraph;
import relational.schema.SchemaGraphNode;

import sampling.schema.ReferenceSampling;

public class ExpectedSizeFunctionUpper implements Function {

    SchemaGraph schemaGraph;
    List<String> tableNames;
    int [] tableSizes;

    public ExpectedSizeFunctionUpper(ReferenceSampling sample,
				Connection con) {
	schemaGraph = sample.getSchemaGraph();
	tableNames = schemaGraph.getSortedTableNames();
	tableSizes = new int [tableNames.size()];
	for(int i= 0;i<tableNames.size();i++) {

	    SchemaGraphNode node = schemaGraph.getNode(tableNames.get(i));
	    tableSizes[i] = node.getCardinality();

        }
    }

    public double f(Vertex x) {

	Map <String, Double> sizes = new HashMap<String, Double> ();
	double result = 0.0;

	for(int i=0;i<x.size();i++) {
	    double size = 0.0;
	    String tableName = tableNames.get(i);


	    Set <String> predecessors = schemaGraph.getPredecessors(tableName);

	    for(String predecessor: predecessors) {
		// Each predecessor must come earlier in the sorted order; otherwise its size is absent and
		// unboxing the null throws.
		size += sizes.get(predecessor);
	    }

	    // E.g. cardinality 1000, fraction 0.1 and predecessors totalling 50 give min(1000, 150) =
	    // 150.
	    size = Math.min(tableSizes[i], size + x.get(i) * tableSizes[i]);
	    result += size;
	    sizes.put(tableName,size);

	}
	return result;
    }

}
