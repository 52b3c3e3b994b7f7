/*
 * Applies a finished removal at an array index to the local ArrayValue, reindexes the rest and
 * tells the view ELEMENT_REMOVED; on failure only the error is shown.
 */
package app.utils.docsview;

import app.utils.document.ArrayValue;
import t3.utils.bson2.task.TaskRunnable;
class RemoveElementAtIndexTask extends TaskRunnable {

	final MongoDocsEditor owner;
	final DocumentsView view;
	final String title;
	final String indexText;
	final ArrayValue arrayValue;

	RemoveElementAtIndexTask(MongoDocsEditor owner, DocumentsView view, String title, String indexText,
							 ArrayValue arrayValue) {
		this.owner = owner;
		this.view = view;
		this.title = title;
		this.indexText = indexText;
		this.arrayValue = arrayValue;
	}

	@Override
	public void run() {
		if (view.isDisposed()) { return; }
		if (hasFailed()) {
			view.showError(title, getError());
		} else {
			// indexText must parse as a decimal int, or parseInt throws NumberFormatException
			// before the array is changed.
			int index = Integer.parseInt(indexText);
			arrayValue.removeAt(index);
			arrayValue.reindexElements();
			view.onDocumentChanged(arrayValue, DocumentChangeType.ELEMENT_REMOVED);
		}
		view.hideProgress();
	}
}
