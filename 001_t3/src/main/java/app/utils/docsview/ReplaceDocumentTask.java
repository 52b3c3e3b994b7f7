/*
 * Swaps a shown RootDocument for the refreshed copy found in results[0], or shows the error under
 * 'Updating Document'; progress is hidden either way, so results[0] must be filled before a
 * successful run.
 */
package app.utils.docsview;

import app.utils.document.RootDocument;
import t3.utils.bson2.task.TaskRunnable;
class ReplaceDocumentTask extends TaskRunnable {

	final MongoDocsEditor owner;
	final DocumentsView view;
	final RootDocument target;
	final RootDocument[] results;

	ReplaceDocumentTask(MongoDocsEditor owner, DocumentsView view,
					 RootDocument target, RootDocument[] results) {
		this.owner = owner;
		this.view = view;
		this.target = target;
		this.results = results;
	}

	@Override
	public void run() {
		if (view.isDisposed()) { return; }
		if (hasFailed()) {
			view.showError("Updating Document", getError());
		} else {
			view.onFieldReplaced(target, results[0]);
		}
		view.hideProgress();
	}
}
