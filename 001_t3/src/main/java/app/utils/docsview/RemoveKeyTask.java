/*
 * Reports a key removal: for one document the view is told which field went, and for several a
 * count message is shown and the view refreshes through perform(). Progress is hidden before any
 * outcome, failure included.
 */
package app.utils.docsview;

import app.utils.document.DocumentField;
import t3.utils.bson2.task.TaskRunnable;
class RemoveKeyTask extends TaskRunnable {

	final MongoDocsEditor owner;
	final DocumentsView view;
	final String title;
	final boolean multipleDocuments;
	final DocumentField field;

	RemoveKeyTask(MongoDocsEditor owner, DocumentsView view, String title, boolean multipleDocuments,
				  DocumentField field) {
		this.owner = owner;
		this.view = view;
		this.title = title;
		this.multipleDocuments = multipleDocuments;
		this.field = field;
	}

	@Override
	public void run() {
		if (view.isDisposed()) { return; }
		view.hideProgress();
		if (hasFailed()) {
			view.showError(title, getError());
			return;
		}
		if (!multipleDocuments) {
			view.onDocumentRemoved(field);
			return;
		}
		// With field name 'age' and affectedCount 2 the text reads 'age' removed from 2 documents.
		view.showMessage(title, "'" + field.getName() + "' removed from " + affectedCount
				+ (affectedCount == 1 ? " document." : " documents."));
		view.perform();
	}
}
