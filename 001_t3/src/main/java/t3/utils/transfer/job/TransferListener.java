/*
 * Receives transfer lifecycle events. Only completion, cancellation and the Throwable form of
 * onError must be implemented. A String error is wrapped in a plain Exception and passed to the
 * Throwable overload.
 */
package t3.utils.transfer.job;

public interface TransferListener {

    public void onComplete(TransferProgress progress);

    public void onCancel(TransferProgress progress);

    public default void onError(TransferProgress progress, String errorMessage) {
        onError(progress, new Exception(errorMessage));
    }

    public void onError(TransferProgress progress, Throwable exception);

    public default void onMessage(String message) {
        // No-op
    }

    public default void onProgress(long documentsDone, long totalSize) {
        // No-op
    }

    public static final TransferListener NOOP = new NoopTransferListener();
}
