/*
 * UpdateManager calls these methods from its background thread, so each one hands its work to the
 * default display's UI thread asynchronously. All three use the notice kind UPDATE_AVAILABLE for
 * their messages.
 */
package t3.utils.online.updates;

import t3.eldanex.actions.AppWindow;
import t3.eldanex.license.notice.NoticeKind;
import t3.utils.Feature2;
import t3.utils.connman.version.Connection2;
import t3.utils.widgets.SwtHelper;

/**
 * Shows the result of an update check in the main window's notice bar.
 */
public class UpdateObserver {

    private final AppWindow appWindow;

    public UpdateObserver(AppWindow appWindow) {
        this.appWindow = appWindow;
    }

    public void updateAvailable(Connection2 version) {
        SwtHelper.runAsyncOnDefaultDisplay(() -> appWindow.getSessionState().showDismissible(NoticeKind.UPDATE_AVAILABLE,
                "Version " + version + " is available. " + Feature2.downloadPage.formatHtmlLink("Download it now.")));
    }

    public void upToDate(Connection2 version) {
        SwtHelper.runAsyncOnDefaultDisplay(() -> {
            // Clears any earlier notice of this kind, such as an update offer, before the
            // up-to-date message is shown.
            appWindow.getSessionState().removeByKind(NoticeKind.UPDATE_AVAILABLE);
            appWindow.getSessionState().showDismissible(NoticeKind.UPDATE_AVAILABLE, "You are running the latest version (" + version + ").");
        });
    }

    public void checkFailed(String reason) {
        SwtHelper.runAsyncOnDefaultDisplay(() -> appWindow.getSessionState().showDismissibleWarning(NoticeKind.UPDATE_AVAILABLE,
                "Could not check for updates: " + reason));
    }
}
