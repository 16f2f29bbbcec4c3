/*
 * Probability mass over integer outcomes: pdf(k) gives the probability of outcome k.
 */
package math.random;

public interface DiscretePDF {
    public double pdf(int k);
}
