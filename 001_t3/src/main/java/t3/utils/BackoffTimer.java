package t3.utils;

import org.pmw.tinylog.Logger;

/**
 * Spaces out the attempts of a repeated job. The first attempt is due at once; after a success
 * the next is due after the first step, and each failure in a row waits for the next step (the
 * last step repeats). Steps are in seconds.
 */
public class BackoffTimer {

    private final String name;
    private final int[] stepSeconds;
    private int failures;
    private long dueAtMillis;

    public BackoffTimer(String name, int... stepSeconds) {
        this.name = name;
        this.stepSeconds = stepSeconds;
    }

    public synchronized boolean isDue() {
        return System.currentTimeMillis() >= dueAtMillis;
    }

    public synchronized void reset() {
        failures = 0;
        dueAtMillis = System.currentTimeMillis() + stepSeconds[0] * 1000L;
    }

    public synchronized void backOff() {
        failures++;
        int delay = stepSeconds[Math.min(failures, stepSeconds.length - 1)];
        dueAtMillis = System.currentTimeMillis() + delay * 1000L;
        Logger.debug("{} failed {} time(s) in a row, next attempt in {} s", name, failures, delay);
    }
}
