package t3.utils.timer;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Timer;
import java.util.TimerTask;

import app.utils.gui.ExecutionTimeLabel;

/**
 * Shows the time elapsed since a start time in a label, updated every second until stopped, until
 * the label gets an end time or until it is disposed.
 */
public final class ElapsedTimeUpdater {

    private static final long PERIOD_MILLIS = 1000;

    private ElapsedTimeUpdater() {
    }

    public static Timer start(ExecutionTimeLabel label, LocalDateTime start) {
        // Daemon, so it never keeps the application running; first update after one second.
        Timer timer = new Timer("Elapsed time", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (label.isDisposed()) {
                    // Ends this task once the label is gone.
                    cancel();
                    return;
                }
                // Widgets may only be touched on the UI thread; disposal is checked again there
                // because it can happen in between.
                label.getDisplay().asyncExec(() -> {
                    // an end time set on the label ends the operation: its duration stays shown
                    if (!label.isDisposed() && label.getEndTime() != null) {
                        timer.cancel();
                    } else if (!label.isDisposed()) {
                        label.setElapsed(Duration.between(start, LocalDateTime.now()), false);
                    }
                });
            }
        }, PERIOD_MILLIS, PERIOD_MILLIS);
        return timer;
    }

    /** Stops the updates; null is ignored. */
    public static void stop(Timer timer) {
        if (timer != null) {
            timer.cancel();
        }
    }
}
