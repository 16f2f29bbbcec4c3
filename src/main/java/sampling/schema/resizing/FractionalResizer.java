/*
 * Resizes a reference-based sample by one common factor. The ratio of the target size to the
 * current expected size scales each table's expected size, and a bisection finds the sampling
 * fraction that yields that new size. Tables are handled in sorted order; each is cleared,
 * re-initialized, given its new fraction and recomputed.
 */
package sampling.schema.resizing;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;

import relational.schema.SchemaGraph;
import relational.schema.SchemaGraphNode;

import sampling.schema.ReferenceSampling;
import sampling.schema.ReferenceSamplingData;

/**
 Resizes by scaling the expected size of every table by a constant factor.
 **/
public class FractionalResizer implements Resizer {

    private static Logger logger = Logger.getLogger(FractionalResizer.class);

    private int targetSize;

    public FractionalResizer(int targetSize) {
	this.targetSize = targetSize;
    }

    public void run(ReferenceSampling sample,
		    Connection con, boolean dryRun) 
	throws SQLException {

	SchemaGraph schemaGraph = sample.getSchemaGraph();

	// E.g. a target of 10000 over an expected 40000 gives 0.25, so a table expecting 2000 rows is
	// resized to 500.
	double f = targetSize / sample.expectedSize();

	List<String> tableNames = sample.getSchemaGraph().getSortedTableNames();

	for(String tableName: tableNames) {

	    SchemaGraphNode node = schemaGraph.getNode(tableName);
	    ReferenceSamplingData data = (ReferenceSamplingData) node.getData();
	    
	    double currentSize = data.expectedSize();
	    double newSize = currentSize * f;
	    
	    logger.debug("Resizing table '" + tableName + "' to size "
			 + newSize + ". Updating q from " + data.getSamplingFraction() );
	    data.clear();

	    data.initialize(con);
	   
	    updateSamplingFraction(data, newSize);
	    
	    System.out.println(" to "+ data.getSamplingFraction() 
			       + ". Expected size is "
			       + data.expectedSize() + "."); 

	    data.compute(con, dryRun);
	}
    }
	

    // Bisection search for the sampling fraction that yields the target size.
    private void updateSamplingFraction(ReferenceSamplingData data,
					double targetSize) {

	  double ql = 0.0;
	  double qu = 1.0;

	  // Assuming expected size grows with q, the target stays between the sizes at ql and qu.
	  // Halving from width 1 drops below 1e-5 after 17 steps, and keeping ql leaves the size at or
	  // below the target.
	  while(qu - ql > 0.00001) {
	      double q = (ql+qu)/2.0;

	      double size = data.expectedSize(q);
	      if (size >= targetSize) qu = q;
	      else ql = q;
	  }
	  data.setSamplingFraction(ql);
    }

}
