/*
 * Combines Runnable with the document view hooks, leaving run, isReadOnly, isExpandable and
 * refresh abstract while both offsets default to zero; wrap adapts a plain Runnable.
 */
package app.utils.docsview;

public interface CancelableTask extends Runnable, DocumentViewHooks {

	@Override
	void run();

	@Override
	boolean isReadOnly();

	@Override
	boolean isExpandable();

	@Override
	void refresh();

	@Override
	default long getStartOffset() {
		return 0;
	}

	@Override
	default long getEndOffset() {
		return 0;
	}
	
	static CancelableTask wrap(Runnable task) {
		return new RunnableTaskWrapper(task);
	}
}
