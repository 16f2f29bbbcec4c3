/*
 * Holds an ordered list of strata and derives from them the totals that allocation needs: overall
 * size, Neyman sum and estimator variance.
 */
package sampling.stratified;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import math.MathTools;

public class Strata
{
  private List<Stratum> strata = new Vector<Stratum>(10, 10);
  
  public void add(Stratum s)
  {
    strata.add(s);
  }
  
  public Stratum get(int index)
  {
    return strata.get(index);
  }
  
  public List<Stratum> getStrata()
  {
    // Read-only view; strata are added only through add.
    return Collections.unmodifiableList(strata);
  }
  
  public int size()
  {
    return strata.size();
  }
  
  public int count()
  {
    int count = 0;
    for (Stratum s : strata)
      count += s.count();
    
    return count;
  }
  
  public double getNeymanSum()
  {
    double result = 0.0;
    for (Stratum s : strata)
    {
      // Neyman sum: stratum size times standard deviation, summed over all strata.
      result += s.count() * Math.sqrt(s.variance());
    }
    
    return result;
  }
  
  
  public double getAvgVariance(List<Integer> allocation)
  {
    int N = count();
    double var = 0.0;
    for (int j = 0; j < strata.size(); j++)
    {
      Stratum s = strata.get(j);
      int nh = allocation.get(j);
      if (nh == 0 || s.count() == 0)
        continue;
      double Wh2Sh2 = MathTools.square(s.count()/(double)N)*s.variance();
      // Adds W_h²S_h²/n_h·(1−n_h/N_h) with W_h = N_h/N; strata with no allocation or no tuples are
      // skipped.
      var += (Wh2Sh2/nh)*(1 - nh/(double)s.count());
    }
    
    return var;
  }
}
