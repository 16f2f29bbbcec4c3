/*
 * Runs a sampling-accuracy experiment over four aggregate queries. Each query method first asks
 * the database for the exact aggregate. It then loads the unfiltered join rows into memory and,
 * for every (label, n) pair, draws REPETITIONS sequential samples, printing one tab-separated
 * estimate line next to the exact value. main opens the shared static connection before calling
 * the query methods in turn, so they depend on it being set first. The algorithm names only label
 * output rows; every run samples with the same SequentialSample.
 */
package sampling.schema.evaluation;

import data.iterator.TupleIterator;
import data.iterator.input.SQLIterator;
import data.type.Tuple;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import sampling.Sample;
import sampling.sequential.SequentialSample;

public class SSDBM08Queries {

    /**
     * Connection settings, combined in main into the JDBC URL as host:port/database plus the
     * credentials.
     */
    static String SERVER = "203.0.113.14";
    static int PORT = 50000;
    static String USER = "dbuser";
    static String PASSWORD = "<password>";
    static String DBNAME = "ssdbm08";


    /**
     * Number of independent samples drawn per (label, n) pair; with the three pairs main passes,
     * each query method prints 3000 estimate lines.
     */
    static int REPETITIONS = 1000;

    /**
     * Shared connection, assigned only in main and read by every query method.
     */
    static Connection con;

    public static void q1 (String [] algs, int [] ns)
    throws ClassNotFoundException, SQLException {


	String query = "SELECT avg(o_totalprice) from orders, customer, nation"
	    + " where o_custkey = c_custkey and c_nationkey = n_nationkey and n_name LIKE 'GERMANY%'";

	TupleIterator dataIt = new SQLIterator(con, query, true);

	// The aggregate query yields a single row whose first column is the exact answer the estimates
	// are compared against.
	double exactResult = dataIt.next().getValue(0).getDouble();
	dataIt.close();
	System.out.println("# q1: exact result is " + exactResult);
	

	// The sample input keeps the rows of every nation, not just the filtered ones, so the filter
	// is applied to sampled tuples below; column 0 is the measure and column 1 the nation name.
	query =  "SELECT o_totalprice, n_name, o_orderkey from " 
	    + " orders, customer, nation"
	    + " where o_custkey = c_custkey and c_nationkey = n_nationkey";
	
	
	dataIt = new SQLIterator(con, query, true);
	

	List <Tuple> data = new ArrayList<Tuple>();

	while(dataIt.hasNext()) data.add(dataIt.next());
	dataIt.close();

	System.out.println("# q1: data loaded");


	// algs and ns are paired by index, so algs needs at least ns.length entries.
	for(int i=0;i<ns.length;i++) {
	    String alg = algs[i];
	    int n = ns[i];

	    for(int r=0;r<REPETITIONS;r++) {


		// A fresh sample per repetition, built from the full row count and the requested size n,
		// makes each printed estimate independent of the others.
		Sample sample = new SequentialSample(data.size(), n);

		sample.addAll(data);

		double sum = 0.0;
		int count = 0;

		for(Tuple t: sample.getSample()) {

		    if (t.getValue(1).getString().startsWith("GERMANY")) {
			sum += t.getValue(0).getDouble();
			count++;
		    }
		}

		// Ratio estimate of the filtered average; if no sampled tuple matched, count is 0 and est
		// becomes NaN (0.0/0).
		double est = sum / count;
		
		System.out.println(alg + "\t" + "q1" + "\t" + n
				   + "\t" + est + "\t" + exactResult);
		

	    }
	}
	
    }


    public static void q2 (String [] algs, int [] ns)
    throws ClassNotFoundException, SQLException {


	String query = "select avg(c_acctbal) from customer, nation"
	    + " where c_nationkey = n_nationkey and n_name = 'GERMANY'";

	TupleIterator dataIt = new SQLIterator(con, query, true);

	double exactResult = dataIt.next().getValue(0).getDouble();
	dataIt.close();
	System.out.println("# q2: exact result is " + exactResult);
	

	query =  "select c_acctbal, n_name, c_custkey from customer, nation"
	    + " where c_nationkey = n_nationkey";	
	
	
	dataIt = new SQLIterator(con, query, true);
	

	List <Tuple> data = new ArrayList<Tuple>();

	while(dataIt.hasNext()) data.add(dataIt.next());
	dataIt.close();

	System.out.println("# q2: data loaded");


	for(int i=0;i<ns.length;i++) {
	    String alg = algs[i];
	    int n = ns[i];

	    for(int r=0;r<REPETITIONS;r++) {


		Sample sample = new SequentialSample(data.size(), n);

		sample.addAll(data);

		double sum = 0.0;
		int count = 0;

		for(Tuple t: sample.getSample()) {

		    if (t.getValue(1).getString().startsWith("GERMANY")) {
			sum += t.getValue(0).getDouble();
			count++;
		    }
		}

		double est = sum / count;
		
		System.out.println(alg + "\t" + "q2" + "\t" + n
				   + "\t" + est + "\t" + exactResult);
		

	    }
	}
	
    }



    public static void q3 (String [] algs, int [] ns)
    throws ClassNotFoundException, SQLException {


	String query = "select sum(l_quantity*l_extendedprice) from " 
	    + "lineitem, partsupp, supplier, nation, region "
	    + "where l_pskey = ps_partsuppkey and ps_suppkey = s_suppkey"
	    + " and s_nationkey = n_nationkey and n_regionkey = r_regionkey " 
	    + "and r_name = 'EUROPE'";
	


	TupleIterator dataIt = new SQLIterator(con, query, true);

	double exactResult = dataIt.next().getValue(0).getDouble();
	dataIt.close();
	System.out.println("# q3: exact result is " + exactResult);
	

	// Column 0 is the per-line product being totalled, column 1 the region name used as the
	// filter.
	query =  "select l_quantity*l_extendedprice, r_name, l_orderkey, l_linenumber from " 
	    + "lineitem, partsupp, supplier, nation, region "
	    + "where l_pskey = ps_partsuppkey and ps_suppkey = s_suppkey"
	    + " and s_nationkey = n_nationkey and n_regionkey = r_regionkey" ;
	
	
	
	dataIt = new SQLIterator(con, query, true);
	

	List <Tuple> data = new ArrayList<Tuple>();

	while(dataIt.hasNext()) data.add(dataIt.next());
	dataIt.close();

	System.out.println("# q3: data loaded");


	for(int i=0;i<ns.length;i++) {
	    String alg = algs[i];
	    int n = ns[i];

	    for(int r=0;r<REPETITIONS;r++) {


		Sample sample = new SequentialSample(data.size(), n);

		sample.addAll(data);

		double sum = 0.0;

		for(Tuple t: sample.getSample()) {

		    if (t.getValue(1).getString().startsWith("EUROPE")) {
			sum += t.getValue(0).getDouble();
		    }
		}

		// Scales the filtered sample sum up to a population total, sum/n times the row count; e.g.
		// 1,000,000 rows, n = 10,000 and a sample sum of 5,000 give 500,000.
		double est = sum / n * data.size();
		
		System.out.println(alg + "\t" + "q3" + "\t" + n
				   + "\t" + est + "\t" + exactResult);
		

	    }
	}
	
    }




    public static void q4 (String [] algs, int [] ns)
    throws ClassNotFoundException, SQLException {


	String query = "select avg(p_retailprice) from part";

	TupleIterator dataIt = new SQLIterator(con, query, true);

	double exactResult = dataIt.next().getValue(0).getDouble();
	dataIt.close();
	System.out.println("# q4: exact result is " + exactResult);
	

	query =  "select p_retailprice, p_partkey from part";
	
	
	
	dataIt = new SQLIterator(con, query, true);
	

	List <Tuple> data = new ArrayList<Tuple>();

	while(dataIt.hasNext()) data.add(dataIt.next());
	dataIt.close();

	System.out.println("# q4: data loaded");


	for(int i=0;i<ns.length;i++) {
	    String alg = algs[i];
	    int n = ns[i];

	    for(int r=0;r<REPETITIONS;r++) {


		Sample sample = new SequentialSample(data.size(), n);

		sample.addAll(data);

		double sum = 0.0;
		int count =0;

		for(Tuple t: sample.getSample()) {

		    // No predicate here, so every sampled tuple counts and count equals the number of
		    // tuples the sample returned.
		    sum += t.getValue(0).getDouble();
		    count++;
		    
		}

		double est = sum / count;
		
		System.out.println(alg + "\t" + "q4" + "\t" + n
				   + "\t" + est + "\t" + exactResult);
		

	    }
	}
	
    }





    




    public static final void main(String [] args) 
	throws ClassNotFoundException, SQLException {
	

	// register driver
	Class.forName("com.ibm.db2.jcc.DB2Driver");
    	
	// create connection
	con = DriverManager.getConnection ("jdbc:db2://"+ SERVER +":" 
					   + PORT + "/" + DBNAME , USER , PASSWORD );
			
	
	// Header for the tab-separated rows that q1 to q4 print.
	System.out.println("alg\tquery\tn\testimate\texact");

	// Queries run in this order, each reloading its own data; only the first label's n changes per
	// query, the other two repeat.
	q1(new String [] {"LBS-PB-1000", "LBS-ES", "JE-ES" }, 
	   new int [] {15531, 12296, 7407 });

	q2(new String [] {"LBS-PB-1000", "LBS-ES", "JE-ES" }, 
	   new int [] {20649, 12296, 7407 });

	q3(new String [] {"LBS-PB-1000", "LBS-ES", "JE-ES" }, 
	   new int [] {8573, 12296, 7407 });

	q4(new String [] {"LBS-PB-1000", "LBS-ES", "JE-ES" }, 
	   new int [] {15976, 12296, 7407 });

    }

}
