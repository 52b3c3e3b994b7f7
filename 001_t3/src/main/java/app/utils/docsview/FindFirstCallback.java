/*
 * Turns a single-document query outcome into one call of a BiConsumer taking (document, error):
 * the first result with a null error, or null with an exception. On the UI thread each handler
 * unregisters the change and returns early if the view no longer has this change as current; no
 * disposal check is made here.
 */
package app.utils.docsview;

import java.util.function.BiConsumer;

import t3.utils.QueryTask;
import t3.utils.mongo.cursor.CursorListener;

class FindFirstCallback implements CursorListener {

	final MongoDocsEditor owner;
	final DocumentsView view;
	final DocumentChange change;
	final BiConsumer callback;

	FindFirstCallback(MongoDocsEditor owner, DocumentsView view, DocumentChange change, BiConsumer callback) {
		this.owner = owner;
		this.view = view;
		this.change = change;
		this.callback = callback;
	}

	@Override
	public void onFinished(QueryTask query) {
		view.asyncExecOnUiThread(() -> {
			owner.unregister(change);
			if (!view.isCurrent(change)) { return; }
			if (query.getResults().isEmpty()) {
				callback.accept(null, new Exception("Document wasn't found."));
			} else {
				query.setFilter(change);
				// Only the first result, getField(0), is handed on; any further matches are
				// ignored.
				callback.accept(query.getResults().getField(0), null);
			}
		});
	}

	@Override
	public void onStopped(QueryTask query) {
		view.asyncExecOnUiThread(() -> {
			owner.unregister(change);
			if (!view.isCurrent(change)) { return; }
			callback.accept(null, new Exception("Query aborted"));
		});
	}

	@Override
	public void onError(QueryTask query, Throwable error) {
		view.asyncExecOnUiThread(() -> {
			owner.unregister(change);
			if (!view.isCurrent(change)) { return; }
			callback.accept(null, error);
		});
	}
}
