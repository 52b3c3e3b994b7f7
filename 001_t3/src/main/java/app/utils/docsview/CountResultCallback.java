package app.utils.docsview;

import t3.utils.TriConsumer;
import t3.utils.bson2.task.TaskRunnable;

/**
 * Hands the count of a count operation (or its error) to the caller, after releasing the
 * operation.
 */
class CountResultCallback extends TaskRunnable {

	final MongoDocsEditor owner;
	final TriConsumer callback;
	final DocumentChange tracker;
	final long[] count;

	CountResultCallback(MongoDocsEditor owner, TriConsumer callback, DocumentChange tracker, long[] count) {
		this.owner = owner;
		this.callback = callback;
		this.tracker = tracker;
		this.count = count;
	}

	@Override
	public void run() {
		owner.unregister(tracker);
		// count is a one-slot array the task writes into. On an error null is passed instead of
		// whatever the slot holds.
		callback.accept(tracker, hasError() ? null : count[0], getError());
	}
}
