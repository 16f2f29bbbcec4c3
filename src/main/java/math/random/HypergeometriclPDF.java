/*
 * Returns hypergeometric probabilities for k by delegating to the imported HyperGeometric
 * distribution, which is built without a random engine.
 */
package math.random;

import cern.jet.random.HyperGeometric;

public class HypergeometriclPDF implements DiscretePDF {
    private HyperGeometric h;
    
    public HypergeometriclPDF(int N, int M, int n) {
        h = new HyperGeometric(N, M, n, null);
    }

    public double pdf(int k) {
        return h.pdf(k);
    }
}
