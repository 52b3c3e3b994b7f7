/*
 * Ends a document load step in the view: on failure it shows the error, hides progress and tells
 * the view the field's parent has loaded; on success it only hides progress.
 */
package app.utils.docsview;

import app.utils.document.DocumentField;
import t3.utils.bson2.task.TaskRunnable;
class DocumentLoadTask extends TaskRunnable {

	final MongoDocsEditor owner;
	final DocumentsView view;
	final String title;

	final DocumentField field;

	DocumentLoadTask(MongoDocsEditor owner, DocumentsView view, String title,
					 DocumentField field) {
		this.owner = owner;
		this.view = view;
		this.title = title;
		this.field = field;
	}

	@Override
	public void run() {
		if (view.isDisposed()) { return; }
		if (hasFailed()) {
			view.showError(title, getError());
			view.hideProgress();
			view.onDocumentLoaded(field.getParent());
			return;
		}
		view.hideProgress();
	}
}
