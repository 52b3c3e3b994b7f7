package app.utils.docsview;

import java.util.function.BiConsumer;

import t3.utils.bson2.task.TaskRunnable;

/**
 * Hands the processing result (or the error) to the caller, after releasing the operation.
 */
class ProcessResultsCallback extends TaskRunnable {

	final MongoDocsEditor owner;
	final DocumentChange tracker;
	final BiConsumer consumer;
	final Object[] results;

	ProcessResultsCallback(MongoDocsEditor owner, DocumentChange tracker, BiConsumer consumer, Object[] results) {
		this.owner = owner;
		this.tracker = tracker;
		this.consumer = consumer;
		this.results = results;
	}

	@Override
	public void run() {
		// Released before the consumer runs, so the operation is released even if the consumer
		// throws.
		owner.unregister(tracker);
		// On error the consumer gets a null result together with the error; otherwise results[0]
		// and the error value.
		consumer.accept(hasError() ? null : results[0], getError());
	}
}
