/*
 * Completes a field-value update that may touch one or many documents. On error it shows the error
 * and reloads. A multi-document update reports the affected count and reloads, since other
 * displayed documents may have changed. A single update redraws only the root of the edited field.
 */
package app.utils.docsview;

import t3.utils.bson2.task.TaskRunnable;
import app.utils.document.DocumentField;

class UpdateDocumentValueTask extends TaskRunnable {
    final MongoDocsEditor controller;
    final DocumentsView editor;
    final String title;
    final boolean multi;
    final String field;
    final DocumentField document;

    UpdateDocumentValueTask(MongoDocsEditor controller, DocumentsView editor, String title, boolean multi, String field, DocumentField document) {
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
            editor.hideProgress();
            editor.reload();
        } else if (multi) {
            // affectedCount is the count from the task; exactly 1 gives "document.", any other
            // number gives "documents."
            editor.showInfo(title, "Value updated for "+field+" in "+affectedCount+(affectedCount==1?" document.":" documents."));
            editor.hideProgress();
            editor.reload();
        } else {
            editor.hideProgress();
            editor.onDocumentLoaded(document.getRoot());
        }
    }
}
