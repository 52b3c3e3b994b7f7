/*
 * Receives task lifecycle events from OpController.notifyListeners, which catches and logs their
 * exceptions.
 */
package t3.utils.progress;

public interface OpView
{
    void onTaskAdded(BackgroundOp task);

    void onTaskUpdated(BackgroundOp task);

    void onTaskRemoved(BackgroundOp task);
}
