/*
 * combi lists every k-element subset of the attributes, keeping their input order. groupingSets
 * renders such a list as an SQL GROUPING SETS clause, with one parenthesised group per subset.
 */
package sql.rewrite;

import java.util.List;
import java.util.Vector;

/**
 * This class provides methods for static query rewrite.
 */
public class StaticRewrite {
	public static String groupingSets(List<List<String>> groupingSets) {
		String result = "GROUPING SETS (";
		for (List<String> groupingSet : groupingSets) {
			result += "(";
			if (groupingSet.size() > 0) {
				for (String attribute : groupingSet) {
					result += attribute + ",";
				}
				// Removes the trailing comma after the last attribute; an empty set stays as "()".
				result = result.substring(0, result.length()-1);
			}
			result += "),";
		}
		// Removes the comma after the last group before the clause is closed.
		result = result.substring(0, result.length()-1);
		result += ")";
		
		return result;
	}
	
	public static List<List<String>> combi(List<String> attributes, int k) {
		if (k < 0 || k > attributes.size()) {
			throw new IllegalArgumentException("k must be within [0...attribute.size()]");
		}
		
		List<List<String>> result = new Vector<List<String>>();
		combi(result, new Vector<String>(), attributes, k);
		return result;
	}
	
	private static void combi(List<List<String>> result, List<String> prefix, List<String> attributes, int k) {
		if (k == 0) {
			result.add(prefix);
		} else {
			List<String> newAttributes = new Vector<String>(attributes);
			// Each remaining attribute becomes the next element only while enough attributes
			// follow to fill the k slots. For example, [A,B,C] with k=2 yields [A,B], [A,C],
			// [B,C]. When k is 0, a single empty list is added.
			while (newAttributes.size() >= k) {
				String attribute = newAttributes.get(0);
				newAttributes.remove(0);
				List<String> newPrefix = new Vector<String>(prefix);
				newPrefix.add(attribute);
				combi(result, newPrefix, newAttributes, k-1);
			}
		}
	}
}
