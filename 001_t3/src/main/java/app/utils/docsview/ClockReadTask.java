package app.utils.docsview;

import t3.utils.query.cursor.CollectionCursor;
import t3.utils.mongo.task.AbstractTask;

class ClockReadTask extends AbstractTask {

	final MongoDocsEditor owner;
	final long[] result;
	final CollectionCursor source;

	ClockReadTask(MongoDocsEditor owner, long[] result, CollectionCursor source) {
		super();
		this.owner = owner;
		this.result = result;
		this.source = source;
	}

	/**
	 * Stores the count in result[0] for the caller; the shared array carries it across threads.
	 */
	@Override
	public void readClock() {
		result[0] = source.fetchCount();
	}
}
