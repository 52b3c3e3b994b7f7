/*
 * Delivers the results of a document query to the view on the UI thread. Every handler unregisters
 * the change with the owner first, so the owner stops tracking it even when the view has been
 * disposed or has started another query. Results, aborts and errors are then passed on only while
 * the view still has this change as current, and isNewQuery goes to onResults unchanged.
 */
package app.utils.docsview;

import org.pmw.tinylog.Logger;

import t3.utils.QueryTask;
import t3.utils.mongo.cursor.CursorListener;

class QueryResultCallback implements CursorListener {

	final MongoDocsEditor owner;
	final DocumentsView view;
	final DocumentChange change;
	final boolean isNewQuery;

	QueryResultCallback(MongoDocsEditor owner, DocumentsView view, DocumentChange change, boolean isNewQuery) {
		this.owner = owner;
		this.view = view;
		this.change = change;
		this.isNewQuery = isNewQuery;
	}

	@Override
	public void onFinished(QueryTask query) {
		view.asyncExecOnUiThread(() -> {
			owner.unregister(change);
			if (view.isDisposed()) { return; }
			if (!view.isCurrent(change)) { return; }
			query.setFilter(change);
			view.onResults(query, isNewQuery);
			view.hideProgress();
		});
	}

	@Override
	public void onStopped(QueryTask query) {
		view.asyncExecOnUiThread(() -> {
			Logger.debug("Query aborted");
			owner.unregister(change);
			if (view.isDisposed()) { return; }
			if (!view.isCurrent(change)) { return; }
			// Each handler checks for disposal before calling into the view.
			view.onQueryAborted(query);
		});
	}

	@Override
	public void onError(QueryTask query, Throwable error) {
		view.asyncExecOnUiThread(() -> {
			owner.unregister(change);
			if (view.isDisposed()) { return; }
			if (!view.isCurrent(change)) { return; }
			view.onQueryFailed(query, error);
		});
	}
}
