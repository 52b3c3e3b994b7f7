/*
 * checkForUpdates starts a daemon thread running check. check fetches the descriptor through
 * fetchLatestVersion, which goes through the application proxy with 15-second timeouts, and picks
 * the highest entry with latestVersionOf. It then compares that entry with the running version
 * from AppLicense and tells each registered observer exactly one outcome. One shared instance
 * holds the observer list.
 */
package t3.utils.online.updates;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.pmw.tinylog.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import t3.utils.AppLicense;
import t3.utils.Feature2;
import t3.utils.appprops.AppProperties;
import t3.utils.connman.version.Connection2;

/**
 * Asks the download address for the update descriptor (updates.xml next to the installers) and
 * tells the observers the newest version offered, or that the check could not be made.
 */
public class UpdateManager {

    private static final UpdateManager INSTANCE = new UpdateManager();

    /**
     * Built once at class load by plain concatenation onto the download page address.
     */
    static final String UPDATES_URL = Feature2.downloadPage.getUrl() + "updates.xml";

    /**
     * Copy-on-write, so adding an observer while the check thread iterates the list cannot throw
     * ConcurrentModificationException.
     */
    private final List<UpdateObserver> observers = new CopyOnWriteArrayList<>();

    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    public void addObserver(UpdateObserver observer) {
        observers.add(observer);
    }

    /** Checks in the background; the observers are told the result on that thread. */
    public void checkForUpdates() {
        Thread thread = new Thread(this::check, "update check");
        thread.setDaemon(true);
        thread.start();
    }

    private void check() {
        Connection2 current = AppLicense.getConnectionInfo();
        Connection2 latest;
        try {
            latest = fetchLatestVersion();
        } catch (Exception e) {
            Logger.warn(e, "Could not check for updates at {}", UPDATES_URL);
            for (UpdateObserver observer : observers) {
                // The reason is the exception's message, or its simple class name such as
                // UnknownHostException when the message is null.
                observer.checkFailed(e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName());
            }
            return;
        }
        // An empty descriptor (latest null) or an offered version that is not higher, including an
        // equal one, counts as up to date.
        boolean newer = latest != null && current.isLessThan(latest);
        Logger.info("Update check: running {}, offered {}", current, latest);
        for (UpdateObserver observer : observers) {
            if (newer) {
                observer.updateAvailable(latest);
            } else {
                observer.upToDate(current);
            }
        }
    }

    /** The highest newVersion among the descriptor's entries, null when it has none. */
    Connection2 fetchLatestVersion() throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(UPDATES_URL).openConnection(AppProperties.getInstance().getProxy());
        con.setConnectTimeout(15000);
        con.setReadTimeout(15000);
        // Any status other than 200 throws, so check reports it through checkFailed rather than as
        // up to date.
        if (con.getResponseCode() != 200) {
            throw new IOException("HTTP " + con.getResponseCode() + " from " + UPDATES_URL);
        }
        try (InputStream in = con.getInputStream()) {
            return latestVersionOf(in);
        }
    }

    static Connection2 latestVersionOf(InputStream updatesXml) throws Exception {
        NodeList entries = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(updatesXml)
                .getElementsByTagName("entry");
        Connection2 latest = null;
        for (int i = 0; i < entries.getLength(); i++) {
            // A missing attribute reads as an empty string under DOM; entries whose version does
            // not parse give an empty Optional and are skipped.
            Connection2 version = Connection2.parse(((Element) entries.item(i)).getAttribute("newVersion")).orElse(null);
            // Keeps the highest by isLessThan whatever the entry order; a later equal version does
            // not replace the one already kept.
            if (version != null && (latest == null || latest.isLessThan(version))) {
                latest = version;
            }
        }
        return latest;
    }
}
