/*
 * Uniform probability over the integers from min to max inclusive, and zero elsewhere; for 1..6,
 * each value gets 1/6.
 */
package math.random;

public class UniformPDF implements DiscretePDF {
	private int min;
	private int max;

    public UniformPDF(int min, int max) {
    	this.min = min;
    	this.max = max;
    }

    public double pdf(int k) {
    	if (k >= min && k <= max)
    		return 1.0 / (max - min + 1);
    	else 
    		return 0.0;
    }
}
