/*
 * Completes a whole-document update. On error it shows the error, hides progress and reloads the
 * view. On success it hides progress and redraws the root of the edited field.
 */
package app.utils.docsview;

import t3.utils.bson2.task.TaskRunnable;
import app.utils.document.DocumentField;

class UpdateDocumentTask extends TaskRunnable {
    final MongoDocsEditor controller;
    final DocumentsView editor;
    final String title;
    final DocumentField document;

    UpdateDocumentTask(MongoDocsEditor controller, DocumentsView editor, String title, DocumentField document) {
        this.controller = controller;
        this.editor = editor;
        this.title = title;
        this.document = document;
    }

    public void run() {
        if (editor.isDisposed()) return;
        if (hasError()) {
            editor.showError(title, getError());
            editor.hideProgress();
            editor.reload();
        } else {
            editor.hideProgress();
            editor.onDocumentLoaded(document.getRoot());
        }
    }
}
