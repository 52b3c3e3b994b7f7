/*
 * Reports an add-field operation over several documents: it hides progress, then either shows the
 * error or shows a count message and refreshes the view through perform().
 */
package app.utils.docsview;

import t3.utils.bson2.task.TaskRunnable;
class AddFieldTask extends TaskRunnable {

	final MongoDocsEditor owner;
	final DocumentsView view;
	final String title;
	final String fieldName;

	AddFieldTask(MongoDocsEditor owner, DocumentsView view, String title, String fieldName) {
		this.owner = owner;
		this.view = view;
		this.title = title;
		this.fieldName = fieldName;
	}

	@Override
	public void run() {
		if (view.isDisposed()) { return; }
		view.hideProgress();
		if (hasFailed()) {
			view.showError(title, getError());
			return;
		}
		// With affectedCount 1 the text ends in 'document.', with any other count in 'documents.'.
		view.showMessage(title,
				"'" + fieldName + "' added to " + affectedCount + (affectedCount == 1 ? " document." : " documents."));
		view.perform();
	}
}
