package t3.utils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

/**
 * Runs an action once a period after each (re)start, on a timer thread, if the condition still
 * holds then. The owner restarts it after each refresh, so refreshes never overlap.
 */
public class RefreshTimer {

    private final Action action;
    private final long periodMillis;
    private final BooleanSupplier condition;
    private final Timer timer;
    private TimerTask pending;

    public RefreshTimer(Action action, long periodMillis, BooleanSupplier condition, String name) {
        this.action = action;
        this.periodMillis = periodMillis;
        this.condition = condition;
        // A daemon thread, so a pending run does not keep the JVM from exiting.
        this.timer = new Timer(name, true);
    }

    /** Schedules the next run a period from now, replacing a pending one. */
    public synchronized void restart() {
        // Stopping first leaves at most one run pending, however often restart is called.
        stop();
        pending = new TimerTask() {
            @Override
            public void run() {
                // The condition is checked when the run fires, not when it is scheduled.
                if (condition.getAsBoolean()) {
                    action.perform();
                }
            }
        };
        timer.schedule(pending, periodMillis);
    }

    public void reschedule() {
        restart();
    }

    /** Drops the pending run, if any. */
    public synchronized void stop() {
        if (pending != null) {
            // A run that has already started still finishes.
            pending.cancel();
            pending = null;
        }
    }

    public void cancel() {
        stop();
    }

    /** Stops the timer thread; the timer cannot be started again. */
    public synchronized void dispose() {
        stop();
        // After this, restart fails, because Timer.schedule throws IllegalStateException on a
        // cancelled timer.
        timer.cancel();
    }
}
