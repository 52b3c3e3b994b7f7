/*
 * Acts as a switchable pass-through. Each of the six callbacks checks one shared flag and either
 * calls the same method on the delegate or returns. The String form of onError is forwarded as is
 * instead of going through the interface default, so the delegate's own overload decides how to
 * handle it.
 */
package t3.utils.transfer.job;

/**
 * Wraps a listener so its callbacks can be switched off with disable(). After that, every
 * forwarded event is dropped.
 */
public class CallbackGate implements TransferListener {

    private final TransferListener delegate;
    /**
     * Volatile so that a disable() called on one thread is seen by callbacks firing on another. A
     * callback already past the check when disable() runs still reaches the delegate.
     */
    private volatile boolean disabled = false;

    public void disable() {
        disabled = true;
    }

    public CallbackGate(TransferListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onComplete(TransferProgress progress) {
        if (!disabled) {
            delegate.onComplete(progress);
        }
    }

    @Override
    public void onCancel(TransferProgress progress) {
        if (!disabled) {
            delegate.onCancel(progress);
        }
    }

    @Override
    public void onError(TransferProgress progress, String errorMessage) {
        if (!disabled) {
            delegate.onError(progress, errorMessage);
        }
    }

    @Override
    public void onError(TransferProgress progress, Throwable exception) {
        if (!disabled) {
            delegate.onError(progress, exception);
        }
    }

    @Override
    public void onMessage(String message) {
        if (!disabled) {
            delegate.onMessage(message);
        }
    }

    @Override
    public void onProgress(long documentsDone, long totalSize) {
        if (!disabled) {
            delegate.onProgress(documentsDone, totalSize);
        }
    }
}
