/*
 * Applies a finished key addition to one document: on success the field is added to the local
 * CollectionItem and the view is told KEY_ADDED; on failure only the error is shown.
 */
package app.utils.docsview;

import app.utils.document.CollectionItem;
import app.utils.document.DocumentField;
import t3.utils.bson2.task.TaskRunnable;
class AddKeyTask extends TaskRunnable {

	final MongoDocsEditor owner;
	final DocumentsView view;
	final String title;
	final CollectionItem item;
	final DocumentField field;

	AddKeyTask(MongoDocsEditor owner, DocumentsView view, String title, CollectionItem item, DocumentField field) {
		this.owner = owner;
		this.view = view;
		this.title = title;
		this.item = item;
		this.field = field;
	}

	@Override
	public void run() {
		if (view.isDisposed()) { return; }
		if (hasFailed()) {
			view.showError(title, getError());
		} else {
			item.addField(field);
			view.onDocumentChanged(item, DocumentChangeType.KEY_ADDED);
		}
		// Progress is hidden on both paths, after any model change.
		view.hideProgress();
	}
}
