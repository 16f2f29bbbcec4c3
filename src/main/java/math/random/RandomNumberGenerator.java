/*
 * Draws a binomial sample for n trials and probability p by summing exponential variates scaled by
 * 1/(n-x) until the sum exceeds -ln(1-p). It returns the number of terms that stayed within that
 * limit.
 */
package math.random;

public final class RandomNumberGenerator {
    public static int nextBinomial(int n, double p, MyRandom m) {
        if (p < 0 || p > 1 || n <= 0) {
            throw new IllegalArgumentException();
        }
        if (p == 0) {
            return 0;
        } else if (p == 1) {
            return n;
        }
        if (n == 0) {
            return 0;
        }
        double q = -Math.log(1 - p);
        int x = 0;
        double sum = 0.0;
        do {
            double e = -Math.log(m.nextDouble());
            sum = (n == x) ? Double.POSITIVE_INFINITY : (sum + (e / (n - x)));
            x++;
        } while (sum <= q);
        return x - 1;
    }
}
