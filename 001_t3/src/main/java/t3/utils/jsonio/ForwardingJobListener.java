/*
 * Base listener that passes each transfer event unchanged to a wrapped delegate. Subclasses
 * override only the events they want to alter or suppress, as QuietJobListener does with
 * completion.
 */
package t3.utils.jsonio;

import t3.utils.transfer.job.TransferListener;
import t3.utils.transfer.job.TransferProgress;

					/// ForwardingJobListener ///
abstract class ForwardingJobListener implements TransferListener {

	/**
	 * Receives every event that a subclass does not override; it is set once in the constructor.
	 */
	private final TransferListener delegate;

	public ForwardingJobListener(TransferListener delegate) {
		this.delegate = delegate;
	}

	@Override public void onComplete(TransferProgress progress) {
		delegate.onComplete(progress);
	}

	@Override public void onCancel(TransferProgress progress) {
		delegate.onCancel(progress);
	}

	@Override public void onError(TransferProgress progress, String message) {
		delegate.onError(progress, message);
	}

	@Override public void onError(TransferProgress progress, Throwable error) {
		delegate.onError(progress, error);
	}

	@Override public void onMessage(String message) {
		delegate.onMessage(message);
	}

	@Override public void onProgress(long offset, long length) {
		delegate.onProgress(offset, length);
	}
}
