/*
 * A timer task that NotificationPopup.restartTimer schedules after an update; when it fires, it
 * queues popup.close() on the default SWT display.
 */
package t3.utils.gui.notification;

import java.util.TimerTask;

import org.eclipse.swt.widgets.Display;

class PopupCloseTask extends TimerTask {
    final NotificationPopup popup;

    PopupCloseTask(NotificationPopup popup) {
        this.popup = popup;
    }

    @Override
    public void run() {
        Display.getDefault().asyncExec(() -> popup.close());
    }
}
