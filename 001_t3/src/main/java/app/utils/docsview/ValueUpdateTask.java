/*
 * Tracks a value update applied document by document: run() counts its calls in runCount, which
 * decides whether a call reports progress or shows the final summary and refreshes the view. A
 * failure on any call shows the error, hides progress and refreshes.
 */
package app.utils.docsview;

import java.util.List;

import t3.utils.bson2.task.TaskRunnable;
class ValueUpdateTask extends TaskRunnable {

	final MongoDocsEditor owner;
	final DocumentsView view;
	final String title;
	final List documents;
	final int total;
	final String valueName;
	
	int runCount = 0;

	ValueUpdateTask(MongoDocsEditor owner, DocumentsView view, String title, List documents, int total, String valueName) {
		this.owner = owner;
		this.view = view;
		this.title = title;
		this.documents = documents;
		this.total = total;
		this.valueName = valueName;
	}

	@Override
	public void run() {
		// Incremented before the disposal check, so calls on a disposed view still count.
		++runCount;
		if (view.isDisposed()) { return; }
		if (hasFailed()) {
			view.showError(title, getError());
			view.hideProgress();
			view.perform();
			return;
		}
		// reports progress until it has run more often than there are documents
		if (runCount <= documents.size()) {
			view.onProgress(affectedCount, total);
			return;
		}
		view.showMessage(title,
				"Value updated for "+valueName+" in " + affectedCount + (affectedCount == 1 ? " document." : " documents."));
		view.hideProgress();
		view.perform();
	}
}
