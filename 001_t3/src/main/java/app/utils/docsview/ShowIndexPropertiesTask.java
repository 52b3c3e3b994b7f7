/*
 * Reports a failure to load index properties. With an error it shows it and hides progress;
 * otherwise it does nothing, so on success progress must be hidden elsewhere, as LoadIndexesTask's
 * UI callback does.
 */
package app.utils.docsview;

import t3.utils.bson2.task.TaskRunnable;
class ShowIndexPropertiesTask extends TaskRunnable {
    final MongoDocsEditor controller;
    final DocumentsView editor;

    ShowIndexPropertiesTask(MongoDocsEditor controller, DocumentsView editor) {
        this.controller = controller;
        this.editor = editor;
    }

    public void run() {
        if (editor.isDisposed()) return;
        if (hasError()) {
            editor.showError("Index Properties", getError());
            editor.hideProgress();
        }
    }
}
