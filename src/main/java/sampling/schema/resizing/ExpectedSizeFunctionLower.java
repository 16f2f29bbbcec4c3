package sampling.schema.resizing;

import data.type.Vertex;

import java.sql.Connection;
import java.util.List;

import math.functions.Function;

import relational.schema.SchemaGraph;

import sampling.schema.ReferenceSampling;

/**
 * Lower bound on sample size computed from table cardinalities alone: the tuples each table
 * samples itself, without those pulled in by references.
 */
public class ExpectedSizeFunctionLower implements Function {

    int [] tableSizes;

    public ExpectedSizeFunctionLower(ReferenceSampling sample,
				Connection con) {
	SchemaGraph schemaGraph = sample.getSchemaGraph();
	List<String> tableNames = schemaGraph.getSortedTableNames();
	tableSizes = new int [tableNames.size()];
	for(int i= 0;i<tableNames.size();i++) {
	    tableSizes[i] = schemaGraph.getNode(tableNames.get(i)).getCardinality();
        }
    }

    public double f(Vertex x) {
	// Coordinate i belongs to the i-th table in getSortedTableNames order, as in
	// ExpectedSizeFunctionUpper.
	double result = 0.0;
	for(int i=0;i<x.size();i++) {
	    result += x.get(i) * tableSizes[i];
	}
	return result;
    }

}
