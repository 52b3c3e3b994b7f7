package app.utils.docsview;

/**
 * A plain Runnable as a CancelableTask, with the hooks' defaults: writable, not expandable, and
 * nothing to refresh.
 */
class RunnableTaskWrapper implements CancelableTask {

	private final Runnable task;

	RunnableTaskWrapper(Runnable task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.run();
	}

	@Override
	public boolean isReadOnly() {
		// Always false, so a wrapped runnable is never marked read-only.
		return false;
	}

	@Override
	public boolean isExpandable() {
		return false;
	}

	@Override
	public void refresh() {
	}
}
