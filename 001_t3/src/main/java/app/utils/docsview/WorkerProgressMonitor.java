/*
 * Polls a running worker on its own named thread and reports its offsets to a log sink as
 * progress. It stops when the worker finishes, is cancelled or becomes expandable, when the thread
 * is interrupted, or when the sink no longer names the current change as owner. start builds the
 * monitor and launches the thread, and setChange may hand ownership to a new change while polling
 * continues.
 */
package app.utils.docsview;

import java.util.concurrent.Future;

import org.pmw.tinylog.Logger;

import t3.utils.NamedThread;

/**
 * Tracks the progress of a worker running for a given client.
 */
public class WorkerProgressMonitor implements Runnable {

    private final DocumentViewHooks hooks;
    private final Future future;
    private final LogSink log;
    /**
     * Not final, since setChange replaces it while the thread runs.
     */
    private DocumentChange change;

    public static WorkerProgressMonitor start(LogSink log, DocumentViewHooks hooks, Future future, DocumentChange change) {

        WorkerProgressMonitor monitor = new WorkerProgressMonitor(log, hooks, future, change);
        new NamedThread(monitor, "Worker Progress Monitor").start();
        return monitor;
    }

    private WorkerProgressMonitor(LogSink log, DocumentViewHooks hooks, Future future, DocumentChange change) {

        this.hooks = hooks;
        this.future = future;
        this.log = log;
        this.change = change;
    }

    public synchronized void setChange(DocumentChange change) {

        this.change = change;
        log.setOwner(change);
    }

    private synchronized boolean isStillOwner() {

        return log.isOwner(change);
    }

    @Override
    public void run() {

        Logger.debug("Worker progress monitor thread started: client=" + log + " worker=" + hooks);

        try {

            // One wait of 250 ms before the first check, then 500 ms after each pass.
            Thread.sleep(250);

            while (!Thread.currentThread().isInterrupted() && !hooks.isExpandable() && !future.isCancelled() && !future.isDone() && isStillOwner()) {

                // Progress is reported only while the hooks report read-only; otherwise the loop
                // just waits.
                if (hooks.isReadOnly()) {
                    long end = hooks.getEndOffset();
                    long start = hooks.getStartOffset();
                    if (log.isOwner(change)) {
                        log.setProgress(end, start);
                    } else {
                        // Losing ownership here ends the thread without the closing debug log.
                        return;
                    }
                }

                Thread.sleep(500);
            }
        } catch (InterruptedException ie) {
            // Restores the interrupt flag, which catching the exception cleared.
            Thread.currentThread().interrupt();
        } catch (Exception ex) {
            // Any other failure ends monitoring and is logged only at debug level.
            Logger.debug(ex);
        }

        Logger.debug("Worker progress monitor thread terminated: client=" + log + " worker=" + hooks);
    }
}
