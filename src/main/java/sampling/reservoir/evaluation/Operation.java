/*
 * Builds insert/delete workloads: each Operation pairs a type code with a tuple, and
 * generateRandomOperations returns a random sequence where each delete removes a tuple inserted
 * earlier and not yet deleted.
 */
package sampling.reservoir.evaluation;

import data.iterator.TupleIterator;
import data.iterator.random.RandomNumberIterator;
import data.type.Tuple;
import data.type.TupleFactory;

import java.util.List;
import java.util.Vector;

import math.random.MyRandom;

public class Operation {

  public static final int INSERT = 0;
  public static final int DELETE = 1;
  
  private int type;
  private Tuple tuple;
  
  public Operation(int type, Tuple tuple) {
    this.type = type;
    this.tuple = tuple;
  }
  
  public int getType() {
    return type;
  }
  
  public Tuple getTuple() {
    return tuple;
  }
  
  public static List<Operation> generateRandomOperations(int noOperations,
      double deletePercentage, int deleteAfter) {
    List<Operation> result = new Vector<Operation>(noOperations);
    List<Tuple> tuples = new Vector<Tuple>(noOperations);
    
    // N always equals tuples.size(), so nextInt(N) picks a uniformly random live tuple.
    int N = 0;
    TupleIterator randomDouble = RandomNumberIterator.DOUBLE_I0E1;
    MyRandom random = new MyRandom();
    
    for (int i = 0; i < noOperations; i++) {
      // With deleteAfter 3, operations 0 to 2 are always inserts; later, a delete needs a live
      // tuple and a draw below deletePercentage, and the draw is taken only when both earlier
      // tests pass.
      if (i >= deleteAfter && N > 0
          && randomDouble.next().getValue(0).getDouble() < deletePercentage) {
        Tuple tuple = tuples.remove(random.nextInt(N));
        result.add(new Operation(Operation.DELETE, tuple));
        N--;
      } else {
        Tuple tuple = TupleFactory.getFixedSchemaTuple(i);
        tuples.add(tuple);
        result.add(new Operation(Operation.INSERT, tuple));
        N++;
      }
    }
    
    return result;
  }
  
}
