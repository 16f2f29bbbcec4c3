/*
 * Returns binomial probabilities of k successes in N trials with success probability q.
 */
package math.random;

import cern.jet.random.Binomial;

public class BinomialPDF implements DiscretePDF {
    private Binomial b;
    
    public BinomialPDF(int N, double q) {
        b = new Binomial(N, q, null);
    }

    public double pdf(int k) {
        return b.pdf(k);
    }
}
