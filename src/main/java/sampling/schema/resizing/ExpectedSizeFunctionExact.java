/*
 * Evaluates a vertex of per-table sampling fractions exactly: f applies them to the sample as a
 * dry run through PolyBlockResizer.run and returns the resulting expected size, rethrowing any
 * SQLException unchecked.
 */
package sampling.schema.resizing;

import data.type.Vertex;

import java.sql.Connection;
import java.sql.SQLException;

import math.functions.Function;

import sampling.schema.ReferenceSampling;

public class ExpectedSizeFunctionExact implements Function {

    private ReferenceSampling sample;
    private Connection con;

    public ExpectedSizeFunctionExact(ReferenceSampling sample, Connection con) {
	this.sample = sample;
	this.con = con;
    }

    public double f(Vertex x) {
	try {
	    return PolyBlockResizer.run(sample, con, true, x);
	} catch(SQLException e) {
	    e.printStackTrace();
	    throw new RuntimeException(e);
	}
    }

}
