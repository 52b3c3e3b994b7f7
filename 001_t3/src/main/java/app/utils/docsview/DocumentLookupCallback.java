/*
 * Handles a query that fetches one document by id, and on the UI thread replaces the shown
 * RootDocument with the fresh copy or reports why it cannot. Each handler first unregisters the
 * change from the owner, whether or not the view is still there, then drops the outcome if the
 * view is disposed or no longer has this change as current, so a stale result never reaches the
 * view.
 */
package app.utils.docsview;

import t3.utils.QueryTask;
import app.utils.document.RootDocument;
import t3.utils.mongo.cursor.CursorListener;

class DocumentLookupCallback implements CursorListener {

	final MongoDocsEditor owner;
	final DocumentsView view;
	final DocumentChange change;
	final Object documentId;
	final RootDocument field;

	DocumentLookupCallback(MongoDocsEditor owner, DocumentsView view,
						   DocumentChange change, Object documentId, RootDocument field) {
		this.owner = owner;
		this.view = view;
		this.change = change;
		this.documentId = documentId;
		this.field = field;
	}

	@Override
	public void onFinished(QueryTask query) {
		view.asyncExecOnUiThread(() -> {
			owner.unregister(change);
			if (view.isDisposed()) { return; }
			if (!view.isCurrent(change)) { return; }
			// No results means no document with this id was found, which is shown as an error.
			if (query.getResults().isEmpty()) {
				final String message = "Failed to retrieve document with id '" + documentId.toString()
						+ "'";
				view.showError("Failed to retrieve document", new Exception(message));
			} else {
				// The filter is set to the change before the first result replaces the field.
				query.setFilter(change);
				view.onFieldReplaced(field, (RootDocument) query.getResults().getFields().get(0));
			}
			view.hideProgress();
		});
	}

	@Override
	public void onStopped(QueryTask query) {
		view.asyncExecOnUiThread(() -> {
			owner.unregister(change);
			if (view.isDisposed()) { return; }
			if (!view.isCurrent(change)) { return; }
			view.hideProgress();
		});
	}

	@Override
	public void onError(QueryTask query, Throwable error) {
		view.asyncExecOnUiThread(() -> {
			owner.unregister(change);
			if (view.isDisposed()) { return; }
			if (!view.isCurrent(change)) { return; }
			view.showError("Failed to retrieve documents", error);
			view.hideProgress();
		});
	}
}
