/*
 * Draws a uniform random sample of n tuples from a stream of N tuples in one pass, keeping only
 * the chosen ones. Instead of testing every tuple, it holds a skip count: how many upcoming tuples
 * to pass before the next one is taken. Both add and addAll use this count, and after each pick
 * they draw a new skip from the remaining tuple and sample counts through skipD. Once n tuples are
 * taken the skip becomes -1 and later tuples are only counted; clear restarts the process.
 */
package sampling.sequential;

import data.type.Tuple;
import data.type.TupleFactory;

import evaluation.Timer;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

import math.random.MyRandom;

import sampling.UniformSample;

public class SequentialSample extends UniformSample
{
  /** The number of tuples to sample from */
  protected int targetN;
  
  /** The sample size */
  protected int targetn;
  
  /** The number of tuples to skip */
  protected int skip;
  
  
  public SequentialSample(int N, int n)
  {
    super((data.iterator.TupleIteratorMetaData)null,MyRandom.getInstance());
    sample = new Vector<Tuple>(n);
    targetN = N;
    targetn = n;
    count = 0;
    
    // Initial skip: how many of the first tuples pass before one is taken.
    skip = skipD(random,targetN,targetn);
  }

  @Override
  public void add(Tuple tuple)
  {
    // The remaining-tuple counts assume that at most targetN tuples arrive in total.
    if (count >= targetN)
      throw new IllegalStateException();
    
    count++;
    
    // A negative skip means the sample is complete and falls through both branches, so the tuple
    // is only counted.
    if (skip > 0)
    {
      skip--;
    }
    else if (skip == 0)
    {
      sample.add(tuple);
      // count already includes this tuple, so targetN - count is the number of tuples still to
      // come.
      skip = skipD(random,targetN - count,targetn - sample.size());
    }
  }
  
  /**
   * Selects one by one with probability n/N.
   * Not very efficient.
   */
  public static int skipS(MyRandom random, int remainingTuples, int remainingSamples)
  {
    if (remainingTuples==0)
      return -1;
    
    int S = 0;
    
    // Each tuple is taken with probability remainingSamples/remainingTuples. For example, with 2
    // samples left of 10 tuples, nextInt(10) < 2 ends the loop with chance 2/10.
    while (remainingSamples <= random.nextInt(remainingTuples))
    {
      S++;
      remainingTuples--;
    }
    
    return S;
  }
  
  /**
   * Fast skip generation method for any size.
   */
  public static int skipA(MyRandom random, int remainingTuples, int remainingSamples)
  {
    return skipA(random,remainingTuples,remainingSamples,null);
  }
  
  /**
   * Fast skip generation method for any size.
   */
  private static int skipA(MyRandom random, int N, int n, Double overrideV)
  {
    int S;
    
    if (n >= 2)
    {
      double V = (overrideV!=null) ? overrideV.doubleValue() : random.nextDouble();
      S = 0;
      // quot is the probability that the next S+1 tuples are all skipped, and S grows until quot
      // falls to V. With N=10, n=2 and V=0.5, quot 0.8 gives S=1, then 0.8*7/9≈0.62 gives S=2,
      // then 0.62*6/8≈0.47 stops at S=2.
      int top = N - n;
      double quot = (double)top/N;
      while (quot > V)
      {
        S++;
        top--;
        N--;
        
        quot = quot*top/N;
      }
    }
    else if (n == 1)
    {
      // With one sample left, its position among the N tuples is uniform.
      S = random.nextInt(N);
    }
    else
    {
      // No samples are left, and -1 tells callers to stop selecting.
      S = -1;
    }
    
    return S;
  }
    
  /**
   * Combines two methods to generate skip size.
   */
  public static int skipD(MyRandom random, int N, int n)
  {
    // Sequential search is used when at most one sample is left or samples make up at least 1/13
    // of the remaining tuples; otherwise the rejection method below runs.
    if (n<=1 || n*13>=N)
      return skipA(random,N,n);
    
    double nreal = n;
    double ninv = 1.0/nreal;
    double Nreal = N;
    // Vprime = U^(1/n), computed through logarithms.
    double Vprime = Math.exp(Math.log(random.nextDouble())*ninv);
    int qu1 = -n + 1 + N;
    double qu1real = qu1;
    double U,S,X,y1,y2,nmin1inv,bottom,t,lim,top;
    nmin1inv = 1.0/(-1.0 + nreal);
    
    while(true)
    {
      // step D2
      while(true)
      {
        X=Nreal*(-Vprime+1.0);
        S=(int)Math.floor(X);
        // S must be at most N-n, the largest skip that still leaves room for n samples.
        if(S<qu1) break;
        Vprime=Math.exp(Math.log(random.nextDouble())*ninv);
      }
      
      U=random.nextDouble();
      
      // step D3
      y1 = Math.exp(Math.log(U*Nreal/qu1real)*nmin1inv);
      // Quick acceptance test; the exact product y2 is computed only when it fails.
      Vprime = y1*(-X/Nreal+1.0)*(qu1real/(-S + qu1real));
      if (Vprime <= 1.0) break;

      y2 = 1.0;
      top = -1.0+Nreal;
      if (n-1>S)
      {  
        bottom = -nreal + Nreal;
        lim = -S + N;
      }
      else
      {
        bottom = -1.0 + -S + Nreal;
        lim = qu1;
      }
      
      // y2 multiplies the ratios top/bottom, and both decrease by one per term.
      for(t=N-1;t>=lim;t--)
      {
        y2 = y2*top/bottom;
        top += -1.0;
        bottom += -1.0;
      }
      if (Nreal/(-X+Nreal) >= y1*Math.exp(Math.log(y2)*(nmin1inv)))
      {
        // step D4
        break;
      }
      Vprime=Math.exp(Math.log(random.nextDouble())*ninv);
    }

    // step D5
    return (int)S;
  }
  
  /**
   * Generates a skip size from bounds on the skip, falling back to skipA.
   */
  public static int skipE(MyRandom random, int N, int n)
  {
    // With n equal to N, every tuple is taken.
    if (n==N)
      return 0;
    
    if (n==1)
      return random.nextInt(N);
    
    final double U = random.nextDouble();

      if (n==2)
    {
      double K = Math.sqrt(1+4.0*N*(N-1)*U);
      // Closed form for n=2: N=10 and U=0.25 give K=sqrt(91)≈9.54 and floor(10-5.27)=4.
      return (int)Math.floor(N-(1+K)/2);
    }

      final double Nnn = (double)(N-n)/N;
    // Skip 0 has probability n/N, matched by U falling in the top n/N of [0,1).
    if (U >= Nnn)
      return 0;
    
    final double logU = Math.log(U);
    double Un, UB1, UB2;
    int LB, UB;
    
    Un = Math.exp(logU / n);
    LB = (int)Math.floor(N-n-(N-n+1)*Un);

    UB1 = N*(1-Un)-1;
    UB2 = logU/Math.log(Nnn)-1;
    UB = (int)Math.floor(Math.min(UB1, UB2));
    
    // When the bounds agree the skip is fixed; otherwise skipA searches using the same U.
    if (LB == UB)
      return Math.min(LB+1,N-n);  // just to make sure not to return more then N-n
    else
      return skipA(random,N,n,U);
  }
  
  /**
   * Specialization for lists. Benefits from the RandomAccess benefit.
   */
  @Override
  public void addAll(Collection<Tuple> tuples)
  {
    if (count + tuples.size() > targetN)
      throw new IllegalArgumentException("Too many tuples!");

    if (tuples instanceof List)
    {
      List<Tuple> tupleList = (List<Tuple>) tuples;
      int startCount = count;
      // index is the list position of the next tuple to take, and skip counts the tuples passed
      // before it.
      int index = skip;
      while (index < tupleList.size() && skip >= 0)
      {
        sample.add(tupleList.get(index));
        // count moves past the skipped tuples and the chosen one, so skipD sees the true
        // remainder.
        count += (skip+1);
        skip = skipD(random,targetN - count,targetn - sample.size());
        index += (skip+1); 
      }

      if (skip >= 0)
        skip = index - tuples.size(); 

      // every tuple of the list has been seen
      count = startCount + tuples.size();
    }
    else
    {
      super.addAll(tuples);
    }
  }

  @Override
  public void clear()
  {
    sample.clear();
    count = 0;
    // Draws a fresh first skip so the same object can sample another run.
    skip = skipD(random,targetN,targetn);
  }

  /**
   * Benchmark that times feeding one million tuples into a 10000-tuple sample.
   */
  public static final void main(String[] args)
  {
    int N = 1000000;
    int n = 10000;
    SequentialSample sample = new SequentialSample(N,n);
    Timer timer = new Timer();
    timer.start();
    for (int i = 0; i < N; i++)
    {
      sample.add(TupleFactory.getFixedSchemaTuple(i));      
    }
    timer.stop();
    System.out.println(timer);
  }
}
