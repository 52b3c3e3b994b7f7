package app.utils.docsview;

import t3.utils.bson2.task.TaskRunnable;
import app.utils.document.DocumentField;

/**
 * Reloads the view after a value update; for a multi-document update the count is reported first.
 */
class UpdateValueTask extends TaskRunnable {
    final MongoDocsEditor controller;
    final DocumentsView editor;
    final String title;
    final boolean multi;
    final String field;
    final DocumentField document;

    UpdateValueTask(MongoDocsEditor controller, DocumentsView editor, String title, boolean multi, String field, DocumentField document) {
        this.controller = controller;
        this.editor = editor;
        this.title = title;
        this.multi = multi;
        this.field = field;
        this.document = document;
    }

    public void run() {
        if (editor.isDisposed()) return;
        if (hasError()) {
            editor.showError(title, getError());
        } else if (multi) {
            // Uses the singular for exactly one document, e.g. "in 1 document." and "in 3
            // documents."
            editor.showInfo(title, "Value updated for "+field+" in "+affectedCount+(affectedCount==1?" document.":" documents."));
        }
        // the local document still holds the old value, so the view reads the server's again
        editor.hideProgress();
        editor.reload();
    }
}
