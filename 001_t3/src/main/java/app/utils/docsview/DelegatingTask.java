/*
 * Wraps another task so it runs under the read-only check of ReadOnlyGuardTask; execute runs the
 * delegate's whole run(), and the affected count is read from the delegate.
 */
package app.utils.docsview;

import t3.utils.bson2.tasks.AbstractTask;
class DelegatingTask extends ReadOnlyGuardTask {

	private final AbstractTask delegate;
	final MongoDocsEditor owner;
	
	public DelegatingTask(MongoDocsEditor owner, AbstractTask delegate) {
		super(owner);
		this.owner = owner;
		this.delegate = delegate;
	}

	@Override
	public void execute() {
		delegate.run();
	}

	@Override
	public long getAffectedCount() {
		return delegate.getAffectedCount();
	}
}
