package t3.utils.online;

import java.net.HttpURLConnection;
import java.net.URL;

import org.pmw.tinylog.Logger;

import t3.eldanex.license.notice.Notifier;
import t3.utils.Feature2;
import t3.utils.appprops.AppProperties;

/**
 * Whether the vendor's online address can be reached. The check runs in the background when
 * created; until it has answered the status is unknown (null).
 */
public class OnlineStatus {

    private final Notifier notifier;
    /**
     * The field is volatile, so the UI thread sees the value written by the check thread.
     */
    private volatile Boolean online = null;

    public OnlineStatus(Notifier notifier) {
        this.notifier = notifier;
        Thread thread = new Thread(this::check, "online status check");
        // As a daemon thread, a check still running does not keep the application from exiting.
        thread.setDaemon(true);
        thread.start();
    }

    /** true or false once checked, null while the check is running. */
    public Boolean isOnline() {
        return online;
    }

    void check() {
        String address = Feature2.downloadPage.getUrl();
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(address).openConnection(AppProperties.getInstance().getProxy());
            // HEAD is used because only the status code is needed.
            con.setRequestMethod("HEAD");
            con.setConnectTimeout(15000);
            con.setReadTimeout(15000);
            int code = con.getResponseCode();
            // Any answer below 500 counts as online, including 404 and redirects. A 5xx code, or
            // -1 for no valid HTTP response, counts as offline.
            online = code > 0 && code < 500;
            Logger.info("Online status: {} answered {}", address, code);
        } catch (Exception e) {
            online = false;
            Logger.warn("Online status: could not reach {}: {}", address, e.getMessage());
        }
    }
}
