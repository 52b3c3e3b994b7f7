/*
 * A timer task scheduled when NotificationPopup opens; when it fires, it passes popup.close() to
 * SwtHelper.runAsyncOnDefaultDisplay.
 */
package t3.utils.gui.notification;

import java.util.TimerTask;

import t3.utils.widgets.SwtHelper;

class PopupExpiryTask extends TimerTask {
    final NotificationPopup popup;

    PopupExpiryTask(NotificationPopup popup) {
        this.popup = popup;
    }

    @Override
    public void run() {
        SwtHelper.runAsyncOnDefaultDisplay(() -> popup.close());
    }
}
