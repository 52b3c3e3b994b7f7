/*
 * Finishes a single-field copy on the editor: unless the editor is disposed, it hides progress,
 * then marks the field modified and passes a null selection on success, or shows the failure and
 * reloads.
 */
package app.utils.docsview;

import t3.core.sync.ui.CopyResultView;
import t3.utils.bson2.task.TaskRunnable;
import app.utils.document.RootDocument;
import app.utils.document.DocumentField;

class CopyFieldTask extends TaskRunnable {
    final MongoDocsEditor controller;
    final CopyResultView editor;
    final boolean success;
    final DocumentField document;

    CopyFieldTask(MongoDocsEditor controller, CopyResultView editor, boolean success, DocumentField document) {
        this.controller = controller;
        this.editor = editor;
        this.success = success;
        this.document = document;
    }

    public void run() {
        if (editor.isDisposed()) return;
        editor.hideProgress();
        // A false success flag alone is enough to show the failure and reload, even with no task
        // error.
        if (!hasError() && success) {
            editor.markFieldModified(document);
            editor.setSelection((RootDocument)null);
        } else {
            editor.showFailure("Failed to copy field", getError());
            editor.reload();
        }
    }
}
