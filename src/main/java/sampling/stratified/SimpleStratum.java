/*
 * Tracks a stratum's tuple count and the variance of the given function's values through a running
 * Totals, discarding each tuple after it is added.
 */
package sampling.stratified;

import data.functions.NumericFunction;
import data.type.Tuple;

import java.util.Collection;

import math.Totals;

/**
 * A stratum that only keeps the totals of its tuples.
 */
public class SimpleStratum implements Stratum
{
  private Totals total;
  
  public SimpleStratum(NumericFunction f)
  {
    if (f == null)
      throw new IllegalArgumentException("f must not be null.");
    
    total = new Totals(2,f); // count and variance
  }

  @Override
  public void add(Tuple t)
  {
    total.add(t);
  }

  @Override
  public void addAll(Collection<Tuple> c)
  {
    for (Tuple t : c)
      add(t);
  }
  
  @Override
  public boolean remove(Tuple t)
  {
    // Returns true unconditionally; FullStratum checks membership before reaching this.
    total.remove(t);
    
    return true;
  }
  
  @Override
  public boolean removeAll(Collection<Tuple> c)
  {
    boolean result = false;
    // True if any single remove succeeded, so here true for any non-empty collection.
    for (Tuple t : c)
      result |= remove(t);
    
    return result;
  }


  @Override
  public double variance()
  {
    return total.getVariance();
  }

  @Override
  public int count()
  {
    return total.getCount();
  }
}
