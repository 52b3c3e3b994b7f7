/*
 * Reports a key rename: across several documents it shows how many were modified and refreshes the
 * view through perform(); for one document it renames the local field and tells the view
 * FIELD_RENAMED. Progress is hidden first, and a failure only shows the error.
 */
package app.utils.docsview;

import app.utils.document.DocumentField;
import t3.utils.bson2.task.TaskRunnable;
class RenameKeyTask extends TaskRunnable {

	final MongoDocsEditor owner;
	final DocumentsView view;
	final String title;
	final boolean multipleDocuments;
	final String newKey;
	final DocumentField field;
	final String newName;

	RenameKeyTask(MongoDocsEditor owner, DocumentsView view, String title, boolean multipleDocuments, String newKey,
				  DocumentField field, String newName) {
		this.owner = owner;
		this.view = view;
		this.title = title;
		this.multipleDocuments = multipleDocuments;
		this.newKey = newKey;
		this.field = field;
		this.newName = newName;
	}

	@Override
	public void run() {
		if (view.isDisposed()) { return; }
		view.hideProgress();
		if (hasFailed()) {
			view.showError(title, getError());
			return;
		}
		if (multipleDocuments) {
			// The message uses newKey, while the single-document path below uses newName.
			view.showMessage(title,
					"Renamed key to '" + newKey + "' :\n" + affectedCount + (affectedCount == 1 ? " document " : " documents ") + "modified.");
			view.perform();
			return;
		}
		field.setName(newName);
		view.onDocumentChanged(field, DocumentChangeType.FIELD_RENAMED);
	}
}
