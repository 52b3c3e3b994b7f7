package app.utils.docsview;

/**
 * A view following a transfer (copying collections or views): it receives the transfer's log and
 * is told how the transfer ended.
 */
public interface TransferView extends LogSink {

	/**
	 * True while the view still waits for the given operation.
	 */
	boolean isActiveTask(DocumentChange operation);

	/**
	 * Called when the transfer ends with an error.
	 */
	void showFailure(String title, Throwable error);

	/**
	 * Called when the transfer ends without an error.
	 */
	void showCompleted(String title, String detail);
}
