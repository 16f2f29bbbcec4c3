package evaluation;

/**
 * A simple timer class.
 */
public class Timer {
    /**
     * The time the stopwatch was started
     */
    private long startTime;

    /**
     * The time elapsed since the stopwatch was reset in milliseconds.
     */
    private long elapsedTime;

    /**
     * Create a new stopwatch that will use the default wall clock.
     */
    public Timer() {
        // Leaves both fields zero, so getElapsedTime() is 0 until a start/stop pair completes.
        reset();
    }

    /**
     * Reset the stopwatch.
     */
    public void reset() {
        // Reset the timer data 
        startTime = 0;
        elapsedTime = 0;
    }

    /**
     * Reset and start the stopwatch.
     */
    public void start() {
        elapsedTime = 0;
        startTime = System.currentTimeMillis();
    }

    /**
     * Keeps elapsedTime, so the next stop() adds this interval to the earlier total.
     */
    public void resume() {
        startTime = System.currentTimeMillis();
    }

    public void stop() {
        elapsedTime += (System.currentTimeMillis() - startTime);
        startTime = 0;
    }

    /**
     * Returns the time elapsed in milliseconds.
     */
    public long getElapsedTime() {
        return elapsedTime; 
    }

    /**
     * Return a representation of the stopwatch as a string.
     */
    @Override
    public String toString() {
        // Pads the millisecond remainder to three digits; the "s" counts toward length 4, so 1005
        // ms prints as 1.005s.
        String s = elapsedTime % 1000 + "s";
        while (s.length() < 4) {
            s = 0 + s;
        }
        return elapsedTime / 1000 + "." + s;
    }
}
