/*
 * Cancels a background task when the view showing its results is disposed, and drops the task's
 * registration. bind acts only for SWT widgets; on the UI thread it either cancels at once or adds
 * a dispose listener that cancels later. cancel stops an unfinished task through its own cancel
 * method when it is one of three known task types, then cancels the future. It unregisters the
 * tracker in every case.
 */
package app.utils.docsview;

import java.util.concurrent.Future;

import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import t3.utils.concurrent.TaskRegistry;
import t3.utils.mongo.cursor.NextPageTask;
import t3.utils.mongo.cursor.PageQueryTask;
import t3.utils.mongo.cursor.SingleDocumentTask;
import t3.utils.ui.UiThread;

/**
 * Ties a background task to the view that shows its results: once the view is disposed, a task
 * still running is cancelled and its registration dropped.
 */
final class TaskBinder {

    private TaskBinder() {
    }

    /**
     * Views that are not widgets are ignored, so their tasks are never cancelled here.
     */
    static void bind(Object view, Object task, Future<?> future, DocumentChange tracker) {
        if (!(view instanceof Widget)) {
            return;
        }
        Widget widget = (Widget) view;
        UiThread.runLater(() -> {
            // A widget already disposed would never fire a dispose listener, so the task is
            // cancelled right away.
            if (widget.isDisposed()) {
                cancel(task, future, tracker);
            } else {
                widget.addDisposeListener(e -> cancel(task, future, tracker));
            }
        });
    }

    private static void cancel(Object task, Future<?> future, DocumentChange tracker) {
        // With no future, or one that is done, the task is left alone but the tracker is still
        // unregistered.
        if (future != null && !future.isDone()) {
            Logger.debug("view closed, cancelling its task");
            if (task instanceof PageQueryTask) {
                ((PageQueryTask) task).cancel();
            } else if (task instanceof NextPageTask) {
                ((NextPageTask) task).cancel();
            } else if (task instanceof SingleDocumentTask) {
                ((SingleDocumentTask) task).cancel();
            }
            // Passing true lets the future interrupt the thread running the task.
            future.cancel(true);
        }
        TaskRegistry.unregister(tracker);
    }
}
