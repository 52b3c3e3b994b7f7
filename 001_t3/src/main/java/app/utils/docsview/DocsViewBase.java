package app.utils.docsview;

import app.utils.document.DocumentField;

/**
 * What a documents view offers the tasks and callbacks working for it: progress and the current
 * operation, messages and errors, and running code on the UI thread. The default methods give the
 * tasks' shorthand in terms of the view's own methods.
 */
public interface DocsViewBase extends TaskErrorHandler {

	void onProgress(long finishedOperations, long totalOperations);

	void asyncExecOnUiThread(Runnable r);

	void showInfo(String title, String message);

	void showMessage(String title, String message);

	void showPromptRefresh(String title, String message, boolean askRefresh);

	void showErrorRefresh(String title, Throwable throwable);

	/**
	 * Ends the busy state of the view.
	 */
	void finishOperation();

	DocumentChange getCurrentOperation();

	void setCurrentOperation(DocumentChange currentOperation);

	void showErrorDialog(String title, String message, Throwable t);

	/**
	 * Shows the error and restores the previous value of the field.
	 */
	void showFieldUpdateError(DocumentField field, Object previous, Throwable t);

	/**
	 * Shows the error and restores the previous name of the field.
	 */
	void showRenameError(DocumentField field, String previous, Throwable t);

	/**
	 * Runs the view's query again.
	 */
	void perform();

	/**
	 * A failed task ends the busy state and shows its error.
	 */
	@Override
	default void onTaskFailed(Throwable error) {
		// Always goes through showErrorRefresh, with no title.
		showErrorRefresh(null, error);
	}

	default void hideProgress() {
		finishOperation();
	}

	default void reload() {
		perform();
	}

	/**
	 * True when the operation is the one the view is waiting for; results of others are stale.
	 */
	default boolean isCurrent(DocumentChange operation) {
		// Compared by identity, so a different operation object is never current even if it is
		// equal.
		return operation != null && operation == getCurrentOperation();
	}

	default boolean isCurrentRequest(DocumentChange operation) {
		return isCurrent(operation);
	}

	default void showError(String title, Throwable t) {
		// A null throwable shows a null message instead of failing.
		showErrorDialog(title, t == null ? null : t.getMessage(), t);
	}

	default void showErrorDetails(String title, String message, Throwable t) {
		showErrorDialog(title, message, t);
	}

	default void showErrorMessage(String title, String message, Throwable t) {
		showErrorDialog(title, message, t);
	}

	/**
	 * The overload is chosen by the static type of previous: a String means a rename, anything
	 * else a value update. Cast a String value to Object to reach this one.
	 */
	default void setFieldError(DocumentField field, Object previous, Throwable t) {
		showFieldUpdateError(field, previous, t);
	}

	default void setFieldError(DocumentField field, String previous, Throwable t) {
		showRenameError(field, previous, t);
	}
}
