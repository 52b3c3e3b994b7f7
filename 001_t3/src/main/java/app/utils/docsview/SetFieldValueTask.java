/*
 * Completes a value change on the editor. On error it shows the details, stores value in the field
 * and redraws it; on success a DocsEditor marks the field modified. Progress is hidden on both
 * paths, after the rest.
 */
package app.utils.docsview;

import t3.compare.docs.editor.DocsEditor;
import t3.utils.bson2.task.TaskRunnable;
import app.utils.document.DocumentField;

class SetFieldValueTask extends TaskRunnable {
    final MongoDocsEditor controller;
    final DocumentsView editor;
    final DocumentField dv;
    final Object value;

    SetFieldValueTask(MongoDocsEditor controller, DocumentsView editor, DocumentField document, Object value) {
        this.controller = controller;
        this.editor = editor;
        this.dv = document;
        this.value = value;
    }

    public void run() {
        if (editor.isDisposed()) return;
        if(hasError()){
            editor.showErrorDetails("Failed to set value", null, getError());
            dv.setValue(value);
            editor.onDocumentLoaded(dv);
        }
        else{
            // Editors that aren't a DocsEditor get no modified marker.
            if(editor instanceof DocsEditor)((DocsEditor)editor).markFieldModified(dv);
        }
        editor.hideProgress();
    }
}
