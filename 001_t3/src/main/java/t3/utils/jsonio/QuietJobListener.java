/*
 * Passes transfer events through to its delegate as ForwardingJobListener does, except completion,
 * which is dropped without notifying anyone.
 */
package t3.utils.jsonio;

import t3.utils.transfer.job.TransferListener;
import t3.utils.transfer.job.TransferProgress;

						/// QuietJobListener ///
class QuietJobListener extends ForwardingJobListener {
	final ConnectionTaskFactory owner;
	
	QuietJobListener(ConnectionTaskFactory owner, TransferListener delegate) {
		super(delegate);
		this.owner = owner;
	}

	@Override public void onComplete(TransferProgress progress) {
		/* ignore completion */
	}
}
