/*
 * Completes a change of a field's name on the editor. On error it shows the error, sets the
 * field's name to value and redraws the document. On success it marks the field modified, but only
 * when the editor is a DocsEditor. Progress is hidden last on both paths.
 */
package app.utils.docsview;

import t3.compare.docs.editor.DocsEditor;
import t3.utils.bson2.task.TaskRunnable;
import app.utils.document.DocumentField;

class SetFieldTask extends TaskRunnable {
    final MongoDocsEditor controller;
    final DocumentsView editor;
    final String title;
    final DocumentField document;
    final String value;

    SetFieldTask(MongoDocsEditor controller, DocumentsView editor, String title, DocumentField document, String value) {
        this.controller = controller;
        this.editor = editor;
        this.title = title;
        this.document = document;
        this.value = value;
    }

    public void run() {
        if (editor.isDisposed()) return;
        if(hasError()){
            editor.showError(title, getError());
            document.setName(value);
            editor.onDocumentLoaded(document);
        }
        else{
            if(editor instanceof DocsEditor)((DocsEditor)editor).markFieldModified(document);
        }
        editor.hideProgress();
    }
}
