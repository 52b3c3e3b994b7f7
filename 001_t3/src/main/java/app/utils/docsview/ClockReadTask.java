/*
 * Counts the documents the cursor yields and writes the number into the caller's one-element
 * array, the slot the caller reads once execute has run.
 */
package app.utils.docsview;

import t3.utils.codec.query.CollectionCursor;
import t3.utils.bson2.tasks.AbstractTask;
class ClockReadTask extends AbstractTask {

	final MongoDocsEditor owner;
	final long[] result;
	final CollectionCursor source;

	ClockReadTask(MongoDocsEditor owner, long[] result, CollectionCursor source) {
		this.owner = owner;
		this.result = result;
		this.source = source;
	}

	@Override
	public void execute() {
		result[0] = source.count();
	}
}
