package sampling.stratified;

import data.functions.ColumnValueFunction;
import data.type.TupleFactory;

import java.util.ArrayList;
import java.util.List;

import math.MathTools;

/**
 * Splits a total sample size n among the strata and returns one size per stratum, in strata order.
 * The rounding passes bring the total back to n.
 */
public class Allocations
{
  /**
   * Chooses the same sample size for each stratum.
   * 
   * The methods adjusts the sample size iteratively,
   * if the size of a stratum is too small (revised).
   * The sample meets the input sample size even if the 
   * stratum size is smaller than this value and therefore changed. 
   */
  public static List<Integer> allocateUniform(Strata strata, int n)
  {
    // Every stratum is meant to get at least one sample.
    if (strata.size() > n)
      throw new IllegalArgumentException("the number of strata has to be smaller than or equal to the sample size");
        
    int noStrata = strata.size();
    
    // check for revised strata
    double[] dStrataAlloc = new double[noStrata];
    boolean[] isRevised = new boolean[noStrata];
    
    double initialStrataSize = n/(double)noStrata;  // initially uniform
    for (int i = 0; i < noStrata; i++)
    {
      dStrataAlloc[i] = initialStrataSize;
      isRevised[i] = false;
    }
    
    boolean hit = true;
    int totalRevised = 0;
    int totalRevisedAlloc = 0;
    while (hit)
    {
      hit = false;
      
      for (int i = 0; i < noStrata; i++)
      {
        Stratum s = strata.get(i);
        // A stratum whose share exceeds its size is capped at its size and marked revised. The
        // loop repeats because spreading the rest over fewer strata can push another one over. For
        // n=10 and sizes 1, 2, 20, every share starts at 3.33, the first two are capped, and the
        // third gets 7.
        if (dStrataAlloc[i] > s.count())
        {
          hit = true;
          dStrataAlloc[i] = s.count();
          isRevised[i] = true;
          totalRevised++;
          totalRevisedAlloc += s.count();
        }
      }
      
      // new strata size without revised strata
      if (hit)
      {
        double strataSize = (n - totalRevisedAlloc) / (double)(noStrata - totalRevised);
        for (int i = 0; i < noStrata; i++)
        {
          if (!isRevised[i])
            dStrataAlloc[i] = strataSize;
        }
      }
    }
    
    // round the allocations to integers
    int[] strataAlloc = new int[noStrata];
    int n2 = 0;
    for (int i = 0; i < noStrata; i++)
    {
      int nh2 = (int)Math.round(dStrataAlloc[i]);
      n2 += nh2;
      strataAlloc[i] = nh2;
    }

    // if the rounded combined strata size was lower then n
    // we add small increments 
    while (n2 < n)
    {
      // Samples are added one at a time, round robin, and only to unrevised strata still below
      // their size.
      for (int i = 0; i < noStrata && n2 < n; i++)
      {
        Stratum s = strata.get(i);
        if (!isRevised[i] && strataAlloc[i] < s.count())  // no need to check for revised strata
        {
          strataAlloc[i]++;
          n2++;
        }
      }
    }
    
    // if more samples have been generated in total, we need to sample certain strata less
    while (n2 > n)
    {
      // Samples are removed from the last stratum backwards, and a stratum never drops below one.
      for (int i = noStrata - 1; i >= 0 && n2 > n; i--)
      {
        if (!isRevised[i] && strataAlloc[i] > 1)  // no need to check for revised strata
        {
          strataAlloc[i]--;
          n2--;
        }
      }
    }

    List<Integer> result = new ArrayList<Integer>(noStrata);
    for (int i : strataAlloc)
      result.add(i);
    
    return result;
  }
  
  /**
   * Allocates the sample proportionally to the stratum sizes.
   */
  public static List<Integer> allocateProportional(Strata strata, int n)
  {
    if (strata.size() > n)
      throw new IllegalArgumentException("the number of strata has to be smaller than or equal to the sample size");
        
    int noStrata = strata.size();
    double N = strata.count();
    
    double[] dStrataAlloc = new double[noStrata];
    
    for (int i = 0; i < noStrata; i++)
    {
      Stratum s = strata.get(i);
      // nh = n*Nh/N. For n=5 and sizes 3, 4, 5 the shares are 1.25, 1.67 and 2.08, which round to
      // 1, 2, 2.
      dStrataAlloc[i] = (double)n*s.count()/N;
    }
    
    int[] strataAlloc = new int[noStrata];
    int n2 = 0;
    for (int i = 0; i < noStrata; i++)
    {
      int nh2 = (int)Math.round(dStrataAlloc[i]);
      n2 += nh2;
      strataAlloc[i] = nh2;
    }
    
    // if the rounded combined strata size was lower then n
    // we can add the missing tuples in descending order of the truncation error
    while (n2 < n)
    {
      // The missing sample goes to the stratum that was rounded down the most and is still below
      // its size.
      double maxTrunc = 0.0;
      int index = -1;
      
      for (int i = 0; i < noStrata; i++)
      {
        double trunc = dStrataAlloc[i] - strataAlloc[i];
        if (trunc > maxTrunc &&
          strataAlloc[i] < strata.get(i).count())
        {
          maxTrunc = trunc;
          index = i;
        }
      }
      
      n2++;
      strataAlloc[index]++;
    }

    // if the rounded combined strata size was higher then n
    // we can remove surplus tuples in ascending order of the rounding error
    while (n2 > n)
    {
      double minTrunc = Double.POSITIVE_INFINITY;
      int index = -1;
      
      for (int i = 0; i < noStrata; i++)
      {
        double trunc = strataAlloc[i] - dStrataAlloc[i];
        // Only strata that were rounded up and would keep at least one sample can give a sample
        // back.
        if (trunc < minTrunc && trunc > 0.0 && strataAlloc[i] > 1)
        {
          minTrunc = trunc;
          index = i;
        }
      }
      // otherwise the sample comes from the stratum with more than one sample rounded up the most
      if (index == -1)
        index = mostRoundedUp(strataAlloc, dStrataAlloc);
      
      n2--;
      strataAlloc[index]--;
    }
    
    /* Each stratum needs at least one sample.
     * But we need to be careful of not degrading the overall quality by
     * correcting the allocation in small strata. 
     */
    boolean hit = true;
    int lastIndex = 0; 
    
    // we add the minimal values of 1 tuple in order of the strata
    // until their is no strata left with zero tuples
    while (hit)
    {
      hit = false;
      
      // A nonempty stratum with zero samples gets one. lastIndex resumes after that stratum, so
      // earlier strata are not scanned again.
      for (; lastIndex < noStrata && !hit; lastIndex++)
      {
        if (strataAlloc[lastIndex] == 0 &&
          strata.get(lastIndex).count() > 0)
        {
          strataAlloc[lastIndex] = 1;
          hit = true;
          lastIndex++;
          break;
        }
      }
      
      int index = -1;
      double minDegration = Double.POSITIVE_INFINITY;
      
      // we correct by removing minimal degrating tuples from bigger strata
      if (hit)
      {
        for (int i = 0; i < noStrata; i++)
        {
          if (strataAlloc[i] > 1)
          {
            Stratum s = strata.get(i);
            // The sample is taken from the stratum that stays closest to its proportional share
            // after losing one, measured relative to the stratum size. This keeps the total at n.
            double degration = 
              Math.abs(strataAlloc[i] - 1 - dStrataAlloc[i])/(double)s.count(); 
            if (degration < minDegration)
            {
              minDegration = degration;
              index = i;
            }
          }
        }
        
        strataAlloc[index]--;
      }
    }

    List<Integer> result = new ArrayList<Integer>(noStrata);
    for (int i : strataAlloc)
      result.add(i);
    
    return result;
  }
  
  /**
   * Allocates the sample proportionally to stratum size times standard deviation.
   */
  public static List<Integer> allocateNeyman(Strata strata, int n)
  {
    if (strata.size() > n)
      throw new IllegalArgumentException("the number of strata has to be smaller than or equal to the sample size");
        
    int noStrata = strata.size();
    double N = strata.count();
    double neymanSum = strata.getNeymanSum();

    // real valued allocations (for common numerical analysis of intermediate results)
    double[] dStrataAlloc = new double[noStrata];
    
     // check for revised strata
    boolean[] isRevised = new boolean[noStrata];
    
    // initial compute strata size
    for (int i = 0; i < noStrata; i++)
    {
      Stratum s = strata.get(i);
      // nh = n*Nh*Sh / sum(Nh*Sh).
      dStrataAlloc[i] = (double)n*s.count()*Math.sqrt(s.variance())/neymanSum;
      isRevised[i] = false;
    }
    
    // truncate and compute revised strata
    boolean hit = true;
    int totalRevisedAlloc = 0;
    while (hit)
    {
      hit = false;
      
      // The loop stops at the first capped stratum and recomputes all shares before checking the
      // next one. The capped stratum's term leaves the Neyman sum, so the rest share n minus the
      // capped total.
      for (int i = 0; i < noStrata && !hit; i++)
      {
        Stratum s = strata.get(i);
        int Nh = s.count();
        if (dStrataAlloc[i] > Nh)
        {
          dStrataAlloc[i] = Nh;
          isRevised[i] = true;
          hit = true;
          totalRevisedAlloc += Nh;
          // the Neyman sum only covers the unrevised strata
          neymanSum -= Nh * Math.sqrt(s.variance());
        }
      }
      
      // new strata size without revised strata
      if (hit)
      {
        int nUnrevised = n - totalRevisedAlloc;
        for (int i = 0; i < noStrata; i++)
        {
          if (!isRevised[i])
          {
            Stratum s = strata.get(i);
            dStrataAlloc[i] = (double)nUnrevised*s.count()*Math.sqrt(s.variance())/neymanSum;
          }
        }
      }
    }
    
    // round the allocations to integers
    int[] strataAlloc = new int[noStrata];
    int n2 = 0;
    for (int i = 0; i < noStrata; i++)
    {
      int nh2 = (int)Math.round(dStrataAlloc[i]);
      n2 += nh2;
      strataAlloc[i] = nh2;
    }
    
    // if the rounded combined strata size was higher then n
    // we remove surplus tuples from the strata rounded up the most
    while (n2 > n)
    {
      n2--;
      strataAlloc[mostRoundedUp(strataAlloc, dStrataAlloc)]--;
    }
    
    assert n2 <= n;
    
    // if the rounded combined strata size was lower then n
    // we can add the missing tuples in descending order for the truncation error
    while (n2 < n)
    {
      double maxTrunc = Double.NEGATIVE_INFINITY;
      int index = -1;
      
      for (int i = 0; i < noStrata; i++)
      {
        double trunc = dStrataAlloc[i] - strataAlloc[i];
        // An added sample never brings a stratum above its full size.
        if (trunc > maxTrunc && strataAlloc[i] < strata.get(i).count())
        {
          maxTrunc = trunc;
          index = i;
        }
      }
      
      n2++;
      strataAlloc[index]++;
    }
    
    /* After all rounding operations are finished, each stratum needs at least one sample.
     * But we need to be careful of not degrading the overall quality by
     * correcting the allocation in small strata. 
     */
    hit = true;
    int lastIndex = 0; 
    
    // we add the minimal values of 1 tuple in order of the strata
    // until their is no strata left with zero tuples
    while (hit)
    {
      hit = false;
      
      for (; lastIndex < noStrata && !hit; lastIndex++)
      {
        if (strataAlloc[lastIndex] == 0 &&
          strata.get(lastIndex).count() > 0)
        {
          strataAlloc[lastIndex] = 1;
          hit = true;
          lastIndex++;
          break;
        }
      }
      
      int index = -1;
      double minDegration = Double.POSITIVE_INFINITY;
      
      // we correct by removing minimal degrating tuples from bigger strata
      if (hit)
      {
        for (int i = 0; i < noStrata; i++)
        {
          if (strataAlloc[i] > 1)
          {
            Stratum s = strata.get(i);
            // compute degration based on the current variance of the stratum
            double Wh2Sh2 = MathTools.square(s.count()/N)*s.variance();
            double before = (Wh2Sh2/strataAlloc[i])*(1 - strataAlloc[i]/(double)s.count());
            double after = (Wh2Sh2/(strataAlloc[i]-1))*(1 - (strataAlloc[i]-1)/(double)s.count());
            double degration = after-before;
            if (degration < minDegration)
            {
              minDegration = degration;
              index = i;
            }
          }
        }
        
        strataAlloc[index]--;
      }
    }

    // copy the data into an ArrayList<Integer>
    List<Integer> result = new ArrayList<Integer>(noStrata);
    for (int i : strataAlloc)
      result.add(i);
    
    return result;
  }
  
  /**
   * The stratum with more than one sample whose allocation was rounded up the most, or -1.
   */
  private static int mostRoundedUp(int[] strataAlloc, double[] dStrataAlloc)
  {
    int index = -1;
    for (int i = 0; i < strataAlloc.length; i++)
      if (strataAlloc[i] > 1 && (index == -1 ||
        strataAlloc[i] - dStrataAlloc[i] > strataAlloc[index] - dStrataAlloc[index]))
        index = i;
    return index;
  }

  
  /**
   * Prints the allocations of a small example for every possible sample size.
   */
  public static void main(String[] args)
  {
    // we create a number of strata with variance
    Stratum s1 = new SimpleStratum(new ColumnValueFunction(0)); // N = 3
    s1.add(TupleFactory.getFixedSchemaTuple(1.0));
    s1.add(TupleFactory.getFixedSchemaTuple(2.0));
    s1.add(TupleFactory.getFixedSchemaTuple(3.0));
    
    Stratum s2 = new SimpleStratum(new ColumnValueFunction(0)); // N = 4
    s2.add(TupleFactory.getFixedSchemaTuple(50.0));
    s2.add(TupleFactory.getFixedSchemaTuple(60.0));
    s2.add(TupleFactory.getFixedSchemaTuple(70.0));
    s2.add(TupleFactory.getFixedSchemaTuple(80.0));
    
    Stratum s3 = new SimpleStratum(new ColumnValueFunction(0)); // N = 5
    s3.add(TupleFactory.getFixedSchemaTuple(150.0));
    s3.add(TupleFactory.getFixedSchemaTuple(160.0));
    s3.add(TupleFactory.getFixedSchemaTuple(170.0));
    s3.add(TupleFactory.getFixedSchemaTuple(180.0));
    s3.add(TupleFactory.getFixedSchemaTuple(190.0));
    
    Strata strata = new Strata();
    strata.add(s1);
    strata.add(s2);
    strata.add(s3);
    
    System.out.println("n\t" + 
      "UNIFORM \t" + 
      "PROPORTIONAL\t" +
      "NEYMANN");
    
    // Runs every sample size from one per stratum up to all 12 tuples.
    for (int i = strata.size(); i <= strata.count(); i++)
    {
      System.out.print(i + "\t");
      System.out.print(allocateUniform(strata,i) + "\t");
      System.out.print(allocateProportional(strata,i) + "\t");
      System.out.println(allocateNeyman(strata,i));
    }
  }
}
