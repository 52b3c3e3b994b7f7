/*
 * Applies a finished removal of the first or last array element, as chosen by fromEnd, to the
 * local ArrayValue and tells the view ELEMENT_REMOVED; on failure only the error is shown.
 */
package app.utils.docsview;

import app.utils.document.ArrayValue;
import t3.utils.bson2.task.TaskRunnable;
class RemoveElementTask extends TaskRunnable {

	final MongoDocsEditor owner;
	final DocumentsView view;
	final String title;
	final boolean fromEnd;
	final ArrayValue arrayValue;

	RemoveElementTask(MongoDocsEditor owner, DocumentsView view, String title, boolean fromEnd, ArrayValue arrayValue) {
		this.owner = owner;
		this.view = view;
		this.title = title;
		this.fromEnd = fromEnd;
		this.arrayValue = arrayValue;
	}

	@Override
	public void run() {
		if (view.isDisposed()) { return; }
		if (hasFailed()) {
			view.showError(title, getError());
		} else {
			if (fromEnd) {
				arrayValue.removeLast();
			} else {
				arrayValue.removeFirst();
			}
			// Reindexed after either removal, before the view is notified.
			arrayValue.reindexElements();
			view.onDocumentChanged(arrayValue, DocumentChangeType.ELEMENT_REMOVED);
		}
		view.hideProgress();
	}
}
