package t3.utils.timer;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Timer;
import java.util.TimerTask;

import app.utils.gui.ExecutionTimeLabel;

/**
 * Shows the time elapsed since a start time in a label, updated every second until stopped or
 * until the label is disposed.
 */
public final class ElapsedTimeUpdater {

    private static final long PERIOD_MILLIS = 1000;

    private ElapsedTimeUpdater() {
    }

    public static Timer start(ExecutionTimeLabel label, LocalDateTime start) {
        Timer timer = new Timer("Elapsed time", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (label.isDisposed()) {
                    cancel();
                    return;
                }
                label.getDisplay().asyncExec(() -> {
                    if (!label.isDisposed()) {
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
