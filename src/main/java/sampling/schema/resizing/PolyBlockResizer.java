package sampling.schema.resizing;

import data.type.Vertex;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import math.functions.Function;
import math.optimization.monotonic.PolyBlockEntry;
import math.optimization.monotonic.PolyBlockOptimizer;

import org.apache.log4j.Logger;

import relational.schema.SchemaGraph;
import relational.schema.SchemaGraphNode;

import sampling.schema.ReferenceSampling;
import sampling.schema.ReferenceSamplingData;

/**
 This class resizes reference-based samples. The objective is
 f(q_1,...q_N) = q_1 * ... * q_N under the constraint

 g(q_1,...,q_N) <= B

 where B is the desired overall size. The optimization problem is
 solved with a polyblock optimizer.
 **/
public class PolyBlockResizer implements Resizer {

    private static Logger logger = Logger.getLogger(PolyBlockResizer.class);

    /** Target size **/
    int targetSize;
   
    /** The following functions take as single argument a vertex of sampling rates. **/

    /** Computes the size of the sample. **/
    Function g ;

    /** Returns a lower bound. **/
    Function gLower;

    /** Returns an upper bound. **/
    Function gUpper;
    
    /** Precision passed to the optimizer. **/
    double epsilon;

    /** Maximal number of iteration. **/
    int maxIter;

    /**
     * Passed to the optimizer together with epsilon.
     */
    double delta;
    int maxIterRF;

    public PolyBlockResizer(int targetSize, 
			    Function g, 
			    Function gLower, 
			    Function gUpper,
			    double epsilon,
			    int maxIter,
			    double delta,
			    int maxIterRF) {
	this.targetSize = targetSize;
	this.g = g;
	this.gLower = gLower;
	this.gUpper = gUpper;
	this.epsilon = epsilon;
	this.maxIter = maxIter;
	this.delta = delta;
	this.maxIterRF = maxIterRF;
    }

    public PolyBlockResizer(int targetSize, 
			    Function g, 
			    Function gLower, 
			    Function gUpper,
			    double epsilon, double delta) {
	// Integer.MAX_VALUE leaves both iteration counts effectively unlimited.
	this(targetSize, g, gLower, gUpper, epsilon, Integer.MAX_VALUE, delta, Integer.MAX_VALUE);
    }

    public PolyBlockResizer(int targetSize, Function g,
			    double epsilon, double delta) {
	// Without bound functions, the optimizer receives null for both.
	this(targetSize, g, null, null, epsilon, delta);
    }

    public void run(ReferenceSampling sample,
		    Connection con, boolean dryRun)
	throws SQLException {

	SchemaGraph schemaGraph = sample.getSchemaGraph();
	int n = schemaGraph.size();

	// Objective function, non-convex.
	Function f = new Function() {
		public double f(Vertex x) {
		    double result = 1.0;
		    for(int i=0;i<x.size();i++) {
			// Any zero rate makes the product 0.
			result *= x.get(i);
		    }
		    return result;
		}};

	// Start with initial sampling rates in the range [0,1].
	Vertex initialValue = new Vertex(n);
	// Vertex coordinates follow this sorted table order, matching the order used by run(...,
	// Vertex) and the size functions.
	List<String> tableNames = schemaGraph.getSortedTableNames();
	for(int i=0;i<n;i++) {

	   
	    int tableSize = schemaGraph.getNode(tableNames.get(i)).getCardinality();
	    // The rate is the target size over the cardinality, capped at 1. For example, target 500
	    // gives 0.25 for 2000 rows and 1.0 for 300 rows. A cardinality of 0 gives Infinity, which
	    // the cap turns into 1.0.
	    double q = Math.min((double) targetSize / (double) tableSize, 1.0); 
	    initialValue.set(i, q);
	}

	logger.debug("Initial sampling rates: " + initialValue);
	
	// Normalize the constraint functions by the target size.
	Function g1  = new Function() {
		public double f(Vertex x) {
		    // Dividing by targetSize turns the constraint g <= B into g1 <= 1.
		    return g.f(x) / targetSize;
		} };
	
	// Bounds are wrapped only when given; otherwise null is passed on.
	Function gLower1 = null;
	if (gLower != null) {
	gLower1 = new Function() {
		public double f(Vertex x) {
		    return  gLower.f(x)/ targetSize;
		} };
	}
	
	Function gUpper1 = null;
	if (gUpper != null) {
	    gUpper1 = new Function() {
		    public double f(Vertex x) {
			return   gUpper.f(x)/ targetSize;
		    } };
	}


	// Submit to optimizer.
	PolyBlockOptimizer optimizer = new PolyBlockOptimizer(f, g1, gLower1, gUpper1, 
							      initialValue, epsilon, maxIter, delta, maxIterRF);
	PolyBlockEntry solution = optimizer.optimize();
    
	// Writes the optimal rates into the sample and reruns it.
	run(sample, con, dryRun, solution.getVertex());
    }
	

    /** Applies given vertex of sampling rates. **/
    static double run(ReferenceSampling sample,
		     Connection con, boolean dryRun, Vertex v) throws SQLException {

	// A zero vertex returns 0 without changing any rate or rerunning the sample.
	if (v.isZero()) return 0;

	SchemaGraph schemaGraph = sample.getSchemaGraph();
	
	// Update sampling rates in sample description.
	List<String> tableNames = schemaGraph.getSortedTableNames();
        for(int i = 0;i<tableNames.size();i++) {

	    SchemaGraphNode node = schemaGraph.getNode(tableNames.get(i));
            ReferenceSamplingData data = (ReferenceSamplingData) node.getData();
            
	    // Coordinate i is the rate of the i-th sorted table.
	    data.setSamplingFraction(v.get(i));
	}

	// Run reference sampling with continuous sampling rates.
	sample.rerun(con, dryRun);
	
	// This value serves as g when called through ExpectedSizeFunctionExact.
	return sample.expectedSize();
    }

}
