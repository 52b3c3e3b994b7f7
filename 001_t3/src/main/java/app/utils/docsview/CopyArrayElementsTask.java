/*
 * Finishes an array-element copy on the editor: unless the editor is disposed, it hides progress,
 * then either marks each copied element modified and passes a null selection, or shows the failure
 * and reloads the view.
 */
package app.utils.docsview;

import java.util.List;

import t3.core.sync.ui.CopyResultView;
import t3.utils.bson2.task.TaskRunnable;
import app.utils.document.RootDocument;
import app.utils.document.DocumentField;

class CopyArrayElementsTask extends TaskRunnable {
    final MongoDocsEditor controller;
    final CopyResultView editor;
    final boolean success;
    final List elements;

    CopyArrayElementsTask(MongoDocsEditor controller, CopyResultView editor, boolean success, List elements) {
        this.controller = controller;
        this.editor = editor;
        this.success = success;
        this.elements = elements;
    }

    public void run() {
        if (editor.isDisposed()) return;
        editor.hideProgress();
        // Both conditions must hold, so a false success flag takes the failure path even when the
        // task recorded no error.
        if (!hasError() && success) {
            // The raw list is cast as each element is read, so an entry that isn't a DocumentField
            // throws here.
            for (DocumentField document : (List<DocumentField>) elements) {
                editor.markFieldModified(document);
            }
            editor.setSelection((RootDocument)null);
        } else {
            editor.showFailure("Failed to copy array elements", getError());
            editor.reload();
        }
    }
}
