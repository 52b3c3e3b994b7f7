/*
 * Delivers task-monitor results to the view once the background work ends, unless the view is
 * disposed or has since started another request.
 */
package app.utils.docsview;

import t3.utils.QueryTask;
import t3.utils.bson2.task.TaskRunnable;
class ShowTaskMonitorTask extends TaskRunnable {
    final MongoDocsEditor controller;
    final DocumentsView editor;
    final DocumentChange node;
    final String[] errors;
    final boolean showErrors;
    final QueryTask model;
    final Runnable onDone;

    ShowTaskMonitorTask(MongoDocsEditor controller, DocumentsView editor, DocumentChange node, String[] errors, boolean showErrors, QueryTask model, Runnable onDone) {
        this.controller = controller;
        this.editor = editor;
        this.node = node;
        this.errors = errors;
        this.showErrors = showErrors;
        this.model = model;
        this.onDone = onDone;
    }

    public void run() {
        if (editor.isDisposed()) return;
        // For a stale node these results are dropped without hiding progress or running onDone.
        if (!editor.isCurrentRequest(node)) return;
        if (hasError()) editor.showError("Task Monitor", getError());
        // errors[0] is shown as info only when showErrors is set, after any task error and before
        // the results are displayed.
        if (errors[0] != null && showErrors) editor.showInfo("Task Monitor", errors[0]);
        editor.onResults(model, true);
        editor.hideProgress();
        // onDone runs last, after the results are displayed and progress is hidden.
        if (onDone != null) onDone.run();
    }
}
