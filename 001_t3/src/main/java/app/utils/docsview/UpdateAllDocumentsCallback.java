/*
 * Reports the outcome of updating documents through two handlers: on failure the error handler
 * gets a message with the count updated before the error, plus the error; on success the success
 * handler gets a count message and its return value is ignored.
 */
package app.utils.docsview;

import java.util.function.BiConsumer;
import java.util.function.Function;

import t3.utils.bson2.task.TaskRunnable;
class UpdateAllDocumentsCallback extends TaskRunnable {

	final MongoDocsEditor owner;
	final BiConsumer errorHandler;
	final Function successHandler;

	UpdateAllDocumentsCallback(MongoDocsEditor owner, BiConsumer errorHandler, Function successHandler) {
		this.owner = owner;
		this.errorHandler = errorHandler;
		this.successHandler = successHandler;
	}

	@Override
	public void run() {
		if (hasFailed()) {
			errorHandler.accept(
					"Failed to update (all) documents: " + affectedCount + " documents were updated.",
					getError());
		} else {
			successHandler.apply(affectedCount + " documents updated.");
		}
	}
}
