package t3.utils.timer;

import java.util.TimerTask;

/**
 * Timer task helpers.
 */
public final class TimerUtils {

    private TimerUtils() {
    }

    /** Cancels the task; null is ignored. */
    public static void cancelTask(TimerTask task) {
        if (task != null) {
            // A cancelled task never runs again; repeating the call is harmless.
            task.cancel();
        }
    }
}
