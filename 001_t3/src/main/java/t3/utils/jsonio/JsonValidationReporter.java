/*
 * Reports the outcome of a JSON validation to the docs view under the heading "Validate JSON".
 * Each callback releases the context with its owner before checking that the view still owns it,
 * so the release happens even when nothing is logged.
 */
package t3.utils.jsonio;

import app.utils.docsview.DocumentChange;
import app.utils.docsview.LogSink;

						/// JsonValidationReporter ///
class JsonValidationReporter implements JsonValidationListener {
	final ConnectionTaskFactory owner;
	final DocumentChange context;
	final LogSink docsView;
	
	JsonValidationReporter(ConnectionTaskFactory owner, DocumentChange context, LogSink docsView) {
		this.owner = owner;
		this.context = context;
		this.docsView = docsView;
	}

	@Override public void onValidated(JsonValidationResult result) {
		owner.finish(context);
		if (!docsView.isOwner(context)) {
			return;
		}
		docsView.logInfo("Validate JSON", result.getValidatedCount() + " documents validated");
	}

	@Override public void onCancelled() {
		owner.finish(context);
		if (!docsView.isOwner(context)) {
			return;
		}
		// Cancellation is logged as an error built from a new exception.
		docsView.logError("Validate JSON", new Exception("Validation cancelled"));
	}

	@Override public void onError(Throwable error) {
		owner.finish(context);
		if (!docsView.isOwner(context)) {
			return;
		}
		docsView.logError("Validate JSON", error);
	}
}
