package app.utils.docsview;

import t3.utils.bson2.task.TaskRunnable;

/**
 * Ends a collection command: shows its error, or runs the view's query again.
 */
class CollectionCommandCallback extends TaskRunnable {

	final MongoDocsEditor owner;
	final DocumentsView view;

	CollectionCommandCallback(MongoDocsEditor owner, DocumentsView view) {
		this.owner = owner;
		this.view = view;
	}

	@Override
	public void run() {
		// The view may be closed before the command ends; in that case nothing is touched, not
		// even the progress.
		if (view.isDisposed()) return;
		view.hideProgress();
		if (hasError()) {
			view.showError("Collection Command", getError());
		} else {
			// On success the query runs again, so the view shows the effect of the command.
			view.perform();
		}
	}
}
