/*
 * Contract for a stratum: tuples are added and removed, and it reports its size and variance.
 */
package sampling.stratified;

import data.type.Tuple;

import java.util.Collection;

public interface Stratum
{
  public void add(Tuple t);

  public void addAll(Collection<Tuple> c);

  
  public boolean remove(Tuple t);
  
  public boolean removeAll(Collection<Tuple> c);

  public double variance();

  public int count();
}
