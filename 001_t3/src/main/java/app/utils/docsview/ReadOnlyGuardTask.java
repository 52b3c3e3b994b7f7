/*
 * Base for write tasks whose checkWritable throws ReadOnlyException while the owning editor
 * reports read-only, after logging the block at debug level.
 */
package app.utils.docsview;

import org.pmw.tinylog.Logger;

import t3.utils.bson2.tasks.AbstractTask;
abstract class ReadOnlyGuardTask extends AbstractTask {

	final MongoDocsEditor owner;

	ReadOnlyGuardTask(MongoDocsEditor owner) {
		this.owner = owner;
	}

	@Override
	protected void checkWritable() throws ReadOnlyException {
		if (owner.isReadOnly()) {
			Logger.debug("Operation blocked due to read-only status");
			throw new ReadOnlyException("View has been set to read-only");
		}
	}
}
