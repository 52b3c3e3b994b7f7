package t3.utils.export.target;

/**
 * Told when the user picks a connection (onSourceChanged) or drops the current one
 * (onTargetChanged) in a TargetConnectionPanel.
 */
public interface TargetConnectionListener {

    void onSourceChanged();

    /**
     * Runs when the Disconnect button is clicked while a connection is shown.
     */
    void onTargetChanged();
}
