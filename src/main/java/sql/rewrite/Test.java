/*
 * Prints the GROUPING SETS clause for all ten three-attribute subsets of the five listed columns
 * (5 choose 3 = 10), in input order.
 */
package sql.rewrite;

import java.util.List;
import java.util.Vector;

public class Test {
	public static final void main(String[] args) {
		List<String> attributes = new Vector<String>();
		attributes.add("P_TYPE");
		attributes.add("RS_NAME");
		attributes.add("RC_NAME");
		attributes.add("L_RETURNFLAG");
		attributes.add("O_ORDERPRIORITY");
		
		System.out.println(
				StaticRewrite.groupingSets(
						StaticRewrite.combi(attributes, 3)
				)
		);
	}
}
