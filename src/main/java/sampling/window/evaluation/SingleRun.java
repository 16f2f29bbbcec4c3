/*
 * Replays an array of tuples as a stream through several window samples at once and returns one
 * tab-separated report line per sample at each reporting time. The call method feeds every tuple
 * up to the reporting time to each sample, then moves the samples' reference time there and
 * compares their estimates with exact counts and averages over the current window. It keeps two
 * indexes into the array, one at the start of the current window and one at the start of the
 * previous window. The tuples must be ordered by non-decreasing timestamp, and the array must not
 * be empty.
 */
package sampling.window.evaluation;

import data.functions.NumericFunction;
import data.type.Tuple;

import evaluation.Timer;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import sampling.window.WindowSample;
import sampling.window.stratified.AbstractStratifiedWindowSample;

/**
 * Simulates the sampling programs in an input stream given by an array.
 * 
 */
class SingleRun {

    // Parameters about the data stream
    private Tuple[] population;

    private NumericFunction timestampFunction;

    private NumericFunction valueFunction;
    
    private WindowSample[] samples;
    
    private String[] prefix;

    /**
     * Only one window width is considered.
     */
    private double windowLength;
    /**
     * An array of size equal to the array of samples, contains a timer
     * for each sample.
     */
    private Timer[] timers;

    /**
     * A header describing the schema returned by the call method of
     * this class.
     */
    public static final String schemaGeneral =
        "TIMESTAMP\tPROCESSED_ITEMS\tGROSS_SAMPLESIZE\tNET_SAMPLESIZE\t"
            + "PREVCOUNT\tCOUNT\tESTCOUNT\tAVG\tESTAVG\tEXECTIME";
    
    public static final String schemaStratified = schemaGeneral
            + "\tNO_NONEMPTY_STRATA\tSUM_STRATUM_SIZES\tSUM_SQUARED_STRATUM_SIZES";
    

    /**
     * The samples and prefix arrays are parallel: prefix[i] starts every line written for
     * samples[i], so their lengths must match. Each sample also gets its own timer.
     */
    public SingleRun(Tuple[] population, NumericFunction timestampFunction,
            NumericFunction valueFunction, WindowSample[] samples,
            String[] prefix, double windowLength) {
        
        if(samples.length != prefix.length) {
            throw new IllegalArgumentException();
        }
        this.population = population;
        this.timestampFunction = timestampFunction;
        this.valueFunction = valueFunction;
        
        this.samples = samples;
        this.prefix = prefix;
        this.windowLength = windowLength;
        
        timers = new Timer[samples.length];
        for(int i=0; i<samples.length; i++) {
            timers[i] = new Timer();
        }
    }

    /**
     * Clears all samples and timers first, so each call replays the stream from scratch. The
     * columns follow schemaGeneral, plus the schemaStratified columns for stratified samples.
     */
    public String call() {
        // Reset the called samples
        for(int i=0; i<samples.length; i++) {
            samples[i].clear();
            timers[i].reset();
        }

        // Running total of values for tuples in the window (nextPlotted - windowLength,
        // nextPlotted]. Values are added when tuples are fed and subtracted when they leave the
        // window.
        double sum = 0;
        int nextIndex = 0;
        int windowStart=0;
        int prevWindowStart=0;
        StringBuffer result = new StringBuffer();
        // The first report comes two widths after the first tuple, so a full previous window
        // exists. For example, with a first timestamp of 0 and a width of 10, reports come at 20,
        // 30, 40 and so on.
        double nextPlotted = timestampFunction.compute(population[0])
            + 2 * windowLength;
        
        while(nextIndex < population.length) {
            
            while(nextIndex < population.length) {
                Tuple t = population[nextIndex];
                Double ts = timestampFunction.compute(t);
                // A tuple with a timestamp equal to nextPlotted is still fed before this report.
                if(ts > nextPlotted) {
                    break;
                }

                for(int i=0; i<samples.length; i++) {
                    // Each timer runs only around add, so EXECTIME excludes advanceTime and
                    // getSample.
                    timers[i].resume();
                    samples[i].add(t);
                    timers[i].stop();
                }
                sum += valueFunction.compute(t);
                nextIndex++;
            }
            
            // Move the reference time of the samples to nextPlotted
            for(int i=0; i<samples.length; i++) {
                samples[i].advanceTime(nextPlotted);
            }
            
            // Drops tuples with timestamp <= nextPlotted - windowLength from the exact sum.
            while(windowStart < nextIndex) {
                Tuple t = population[windowStart];
                double ts = timestampFunction.compute(t);
                if(ts > (nextPlotted - windowLength)) {
                    break;
                }
                
                sum -= valueFunction.compute(t);
                windowStart++;
            }
            
            // After this loop, windowStart - prevWindowStart counts the tuples in (nextPlotted -
            // 2w, nextPlotted - w]. For example, at 20 with w = 10, that is the window (0, 10].
            while(prevWindowStart < nextIndex) {
                Tuple t = population[prevWindowStart];
                double ts = timestampFunction.compute(t);
                if(ts > (nextPlotted - 2 * windowLength)) {
                    break;
                }
                prevWindowStart++;
            }

            int count = nextIndex - windowStart;
            
            Set<Tuple> netSample = new HashSet<Tuple>();
            for(int i=0; i<samples.length; i++) {
                // Prepare the line to be appended to the result
                String line = prefix[i] + "\t";

                // Report the reference time of the sample
                line += nextPlotted + "\t";
                
                // Results for the current window length
                line += nextIndex + "\t";
                Collection<Tuple> grossSample = samples[i].getSample();
                line += grossSample.size() + "\t";
                netSample.clear();
                // The net size counts distinct tuples under Tuple's equals and hashCode, which
                // shows duplicates in the sample.
                netSample.addAll(grossSample);
                line += netSample.size() + "\t";
                line += (windowStart - prevWindowStart) + "\t";
                line += count + "\t";
                line += samples[i].estimateCount() + "\t";
                // An empty window reports an exact average of 0 instead of dividing by zero.
                if (count > 0) { 
                    line += sum / count + "\t";
                } else {
                    line += "0\t";
                }
                line += samples[i].estimateAvg(valueFunction) + "\t";
                line += timers[i].getElapsedTime();

                if(samples[i] instanceof AbstractStratifiedWindowSample) {
                    AbstractStratifiedWindowSample sample = 
                        (AbstractStratifiedWindowSample) samples[i];
                    line += "\t" + sample.getNoNonEmptyStrata() + "\t"
                        + sample.getSumOfStrataSizes() + "\t"
                        + sample.getSumOfSquaredStrataSizes();
                }
                line += "\n";
                
                result.append(line);
            }
            // Steps of one width make consecutive reports cover adjacent windows. The outer loop
            // ends once the step that fed the last tuple has been reported.
            nextPlotted += windowLength;
        }


        return result.toString();
    }
}
