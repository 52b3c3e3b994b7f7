/*
 * Runs a background thread that wakes about once a minute. For each whole minute passed since the
 * last pass, it checks every saved task's schedule on the UI thread. Matching local tasks that can
 * be scheduled are queued to run on the UI thread. stop releases a semaphore that the wait loop
 * polls, so the thread ends at its next wait.
 */
package app.task;

import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Iterator;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWTException;
import org.pmw.tinylog.Logger;

import t3.eldanex.actions.AppWindow;
import t3.utils.AppLicense;
import t3.utils.Feature;
import t3.utils.NamedThread;
import t3.utils.time.TimeUtils;
import t3.utils.telemetry.ConnectionLogger;

public class TaskScheduler {
    public static TaskScheduler instance = new TaskScheduler();
    private NamedThread thread;
    private Semaphore stopSignal;

    private TaskScheduler() {
        this.stopSignal = new Semaphore(0);
    }

    public void start() {
        this.thread = new NamedThread(this::run, "TaskScheduler");
        this.thread.start();
    }

    private void run() {
        Logger.debug("task scheduler starts");
        // Starts one minute back so the current minute is checked on the first pass.
        Instant lastCompletedTick = Instant.now().truncatedTo(ChronoUnit.MINUTES).minus(1L, ChronoUnit.MINUTES);
        try {
            long waitTimeout = 0L;
            // The first wait is zero; later waits last until the start of the next minute.
            while (!this.stopSignal.tryAcquire(waitTimeout, TimeUnit.SECONDS)) {
                long minutesDifference;
                Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
                Instant completedTick = now.truncatedTo(ChronoUnit.MINUTES);
                // If the clock went backwards, this pass is skipped and the loop waits a full
                // minute without moving the last tick.
                if (completedTick.isBefore(lastCompletedTick)) {
                    waitTimeout = 60L;
                    continue;
                }
                Duration difference = Duration.between(lastCompletedTick, completedTick);
                long d = 0L;
                // One check per elapsed minute; e.g. after a three-minute gap, ticks last plus 1,
                // 2 and 3 are each checked once.
                while (d < difference.toMinutes()) {
                    Instant nextTick = lastCompletedTick.plus(d + 1L, ChronoUnit.MINUTES);
                    try {
                        // syncExec blocks until the check finishes on the UI thread, so ticks are
                        // handled in order.
                        AppWindow.current().getShell().getDisplay().syncExec(() -> this.runDueTasks(nextTick));
                    } catch (SWTException e) {
                        // Two specific SWT error codes end the loop through the interrupt handler;
                        // other errors propagate and end the thread.
                        if (e.code == 45 || e.code == 24) throw new InterruptedException(e.getMessage());
                        throw e;
                    }
                    ++d;
                }
                lastCompletedTick = completedTick;
                // Seconds left until the next minute boundary; e.g. at 10:05:42 the wait is 18
                // seconds.
                minutesDifference = 60L - Duration.between(completedTick, now).getSeconds();
                waitTimeout = minutesDifference;
            }
        } catch (InterruptedException interruptedException) {
            // stop requested or the display is gone
        }
        Logger.debug("task scheduler stops");
    }

    public void stop() {
        // The loop sees the released permit at its next tryAcquire, which may be up to a minute
        // later.
        this.stopSignal.release();
    }

    private void runDueTasks(Instant tick) {
        if (!AppLicense.hasFeature(Feature.TASK_SCHEDULING)) {
            return;
        }
        Iterator it = TaskManager.getInstance().getTasks().iterator();
        while (it.hasNext()) {
            Task task = (Task)it.next();
            TaskSchedule schedule = task.getSchedule();
            // Only schedules targeted at LOCAL are run by this scheduler.
            if (schedule == null || schedule.getTarget() != TaskTarget.LOCAL || !schedule.matches(tick) || !task.canBeScheduled()) continue;
            Logger.info("executing task {} at tick {} UTC matching schedule \"{}\"", task.getName(), TimeUtils.formatInstant(tick), schedule);
            try {
                // asyncExec only queues the run, so the execution is logged before executeAt has
                // actually happened.
                AppWindow.current().getShell().getDisplay().asyncExec(() -> task.executeAt(tick));
            } catch (SWTException e) {
                // On this code the remaining tasks for the tick are skipped.
                if (e.code == 45) return;
                throw e;
            }
            ConnectionLogger.INSTANCE.logTaskExecuted(task.getTaskType(), true);
        }
    }
}
