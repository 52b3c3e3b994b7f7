/*
 * Applies a finished array-append to the local model: on success the element is appended to the
 * ArrayValue, and the view is told first of the ELEMENT_ADDED change and then of the new element;
 * on failure only the error is shown.
 */
package app.utils.docsview;

import app.utils.document.ArrayValue;
import app.utils.document.DocumentField;
import t3.utils.bson2.task.TaskRunnable;
class AddElementTask extends TaskRunnable {

	final MongoDocsEditor owner;
	final DocumentsView view;
	final String title;
	final ArrayValue arrayValue;
	final DocumentField element;

	AddElementTask(MongoDocsEditor owner, DocumentsView view, String title, ArrayValue arrayValue,
				   DocumentField element) {
		this.owner = owner;
		this.view = view;
		this.title = title;
		this.arrayValue = arrayValue;
		this.element = element;
	}

	@Override
	public void run() {
		// A disposed view gets no calls at all, not even hideProgress.
		if (view.isDisposed()) { return; }
		if (hasFailed()) {
			view.showError(title, getError());
		} else {
			arrayValue.addElement(element);
			view.onDocumentChanged(arrayValue, DocumentChangeType.ELEMENT_ADDED);
			view.onElementAdded(element);
		}
		view.hideProgress();
	}
}
