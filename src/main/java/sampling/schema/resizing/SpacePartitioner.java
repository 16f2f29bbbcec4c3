/*
 * Turns a target synopsis size into per-table sampling fractions. getEquiSizeAllocation reorders
 * cardinalities largest first, lets the private solver give each remaining table an equal share of
 * the target, and maps the fractions back to sorted-name order. getEqualSFAllocation repeats one
 * given fraction for every table.
 */
package sampling.schema.resizing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import relational.schema.SchemaGraph;
import relational.schema.SchemaGraphNode;

/**
 A space partitioner determines the sampling fraction q_i for each table of
 a reference-based sample.
 **/
public class SpacePartitioner {

    public static double[] getEquiSizeAllocation(SchemaGraph schemaGraph, int targetSize) {

	List<String> tableNames = schemaGraph.getSortedTableNames();
	List<Integer> sizes = new ArrayList<Integer> (tableNames.size());
	for(int i= 0;i<tableNames.size();i++) {

	    SchemaGraphNode node = schemaGraph.getNode(tableNames.get(i));
	    sizes.add(node.getCardinality());

        }

	// tmp keeps the original order while sizes is sorted descending; pos records each table's
	// rank, and tables of equal cardinality all take the rank of the first equal entry.
	List<Integer> tmp = new ArrayList<Integer> (tableNames.size());
	tmp.addAll(sizes);
	Collections.sort(sizes);

	Collections.reverse(sizes);

	List<Integer> pos = new ArrayList<Integer> (tableNames.size());

	for(Integer i: tmp) {
	    pos.add(sizes.indexOf(i));
	}

	int [] tableSizes = new int [tableNames.size()];
	for(int i= 0;i<sizes.size();i++) {
	    tableSizes[i] = sizes.get(i);
	}

	double [] tmpResult = getEquiSizeSamplingFractions(tableSizes, targetSize);
	double [] result = new double [tableNames.size()];
	for(int i= 0;i<tableNames.size();i++) {
	    result[i] = tmpResult[pos.get(i)];
	}
	return result;
    }

    /**
       Computes the sampling fractions q_i for each table.
       @param tableSizes the ordered vector (m_1, m_2, ...) of table cardinalities. It is
       assumed m_1 >= m_2 >= ...
       @param targetSize the target size p of the synopsis
       @return an vector with sampling fractions
     **/
    private static double[] getEquiSizeSamplingFractions(int[] tableSizes, int targetSize) {
	
	double[] samplingFractions = new double[tableSizes.length];
        for(;;) {
            // Equal share per table: q_i = p/(k*m_i), built from q_0 and the successive size
            // ratios, so each of the k tables contributes p/k rows.
            samplingFractions[0] = (double)targetSize / (samplingFractions.length * tableSizes[0]);
            if(samplingFractions[0] >= 1.0) {
                for(int i=0; i<samplingFractions.length; ++i) {
                        samplingFractions[i] = 1.0;
                }
            }
            for(int i = 1; i < samplingFractions.length; ++i)
                samplingFractions[i] =
                    samplingFractions[i - 1]
                        * (tableSizes[i - 1] / (double)tableSizes[i]);

            // If the smallest table would need q > 1, it is taken whole, its size is subtracted
            // from p, and the loop retries without it. E.g. sizes (1000, 100, 10) with p = 300
            // give 0.1, 1.0, 10; then p = 290 gives 0.145, 1.45; then p = 190 gives 0.19. The
            // result is (0.19, 1, 1), totalling 190+100+10 = 300 rows.
            if(samplingFractions[samplingFractions.length - 1] <= 1.0) {
	    
		double[] analyticResult = new double[tableSizes.length];
		// Tables dropped in earlier rounds are the smallest, at the end of the order, and are
		// sampled fully.
		if(samplingFractions.length < tableSizes.length) {
                    for(int i=0; i<samplingFractions.length; ++i) {
                        analyticResult[i] = samplingFractions[i];
                    }
		    for(int i=samplingFractions.length; i<tableSizes.length; ++i) {
			analyticResult[i] = 1.0;
		    }
		}
		else {
                    analyticResult = samplingFractions;
		}
		samplingFractions = analyticResult;
		return samplingFractions;
            }
            targetSize -= (int) Math.ceil(tableSizes[samplingFractions.length - 1]);

	    int oldLength = samplingFractions.length;
	    samplingFractions = new double[oldLength - 1];
        }
    }
    
    /**
     * Uses the same q for all tables.
     */

    public static double[] getEqualSFAllocation(SchemaGraph schemaGraph, double samplingFraction) {
        
    	double[] samplingFractions = new double[schemaGraph.size()];
        for(int i = 0;i<schemaGraph.size();i++)
        	samplingFractions[i] = samplingFraction;
        return samplingFractions;
    }
}
