/*
 * Keeps the tuples themselves in a list alongside the inherited totals; remove updates the totals
 * only when the tuple was held.
 */
package sampling.stratified;

import data.functions.NumericFunction;
import data.type.Tuple;

import java.util.ArrayList;
import java.util.Collection;

public class FullStratum extends SimpleStratum
{
  ArrayList<Tuple> data = new ArrayList<Tuple>();
  
  public FullStratum(NumericFunction f)
  {
    super(f);
  }

  @Override
  public void add(Tuple t)
  {
    data.add(t);
    super.add(t);
  }

  @Override
  public void addAll(Collection<Tuple> c)
  {
    // Only reserves space here; the inherited addAll calls add for each tuple, which appends it to
    // data.
    data.ensureCapacity(data.size() + c.size());
    super.addAll(c);
  }

  @Override
  public boolean remove(Tuple t)
  {
    if (!data.remove(t))
      return false;
    
    super.remove(t);
    
    return true;
  }
}
