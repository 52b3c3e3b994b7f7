/*
 * Ignores the three callbacks a listener must implement. The remaining callbacks keep the
 * interface defaults, so a String error is routed to the Throwable overload here and dropped.
 */
package t3.utils.transfer.job;

class NoopTransferListener implements TransferListener {

    @Override
    public void onComplete(TransferProgress progress) {
    }

    @Override
    public void onCancel(TransferProgress progress) {
    }

    @Override
    public void onError(TransferProgress progress, Throwable exception) {
    }
}
