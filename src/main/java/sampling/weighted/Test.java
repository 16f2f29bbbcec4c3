/*
 * Reads all rows of a database table, builds a weighted sample from them using the value at column
 * index 2 as weight, prints the sample size, then inserts the sampled tuples into another table.
 */
package sampling.weighted;

import data.iterator.TupleIterator;
import data.iterator.input.DB2Iterator;
import data.writer.DB2AppWriter;
import data.writer.TupleWriter;

import java.io.IOException;
import java.sql.SQLException;

import sql.SqlGenerator;

public class Test {

    public static final void main(String[] args) throws ClassNotFoundException, SQLException, IOException {
        TupleIterator data = new DB2Iterator("tpch", "SELECT * FROM TEST6");
        WeightedSample sample = new WeightedSample();
        sample.create(data, new ColumnWeightFunction(2), 1.0, 3000);
        // The input iterator is closed once the sample is built; the same variable is then reused
        // for the sample's own iterator.
        data.close();
        System.out.println(sample.size());

        TupleWriter writer = new DB2AppWriter("tpch", SqlGenerator.generateInsertStatement("test7", 3));
        data = sample.getIterator();
        while (data.hasNext())
            writer.write(data.next());

        writer.close();
        data.close();
    }

}
