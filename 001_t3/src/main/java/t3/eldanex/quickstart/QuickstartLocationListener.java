package t3.eldanex.quickstart;

import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.pmw.tinylog.Logger;

import t3.utils.Feature2;
import t3.utils.Platform;
import t3.utils.telemetry.ConnectionLogger;

/**
 * Handles navigation inside the quickstart browser.
 */
class QuickstartLocationListener extends LocationAdapter {

    final QuickstartView owner;

    QuickstartLocationListener(QuickstartView owner) {
        this.owner = owner;
    }

    public void changing(LocationEvent locationEvent) {
        if (!locationEvent.location.equals("about:blank")) {
            locationEvent.doit = false;
        }
        Logger.debug("Browser: location listener: {0}", locationEvent);
        if (locationEvent.location.startsWith("http://") || locationEvent.location.startsWith("https://")) {
            // Record that the MongoDB Atlas link was opened.
            if (Feature2.atlasSignupReferral.getUrl().equals(locationEvent.location)) {
                ConnectionLogger.INSTANCE.logOpenedMongoAtlasLinkFromQuickstartPage();
            }
            // On Linux all http(s) links open externally, videos included.
            if (Platform.isLinux()) {
                owner.openExternalLink(locationEvent.location);
            } else {
                // Videos stay inside the browser; other links open externally.
                if (locationEvent.location.contains("youtube") || locationEvent.location.contains("product.example/videos/")) {
                    locationEvent.doit = true;
                } else {
                    owner.openExternalLink(locationEvent.location);
                }
            }
        }
        // The actions open dialogs: they run after this callback has returned, since the browser
        // drops the page's updates while one of its callbacks is running.
        String location = locationEvent.location;
        owner.getDisplay().asyncExec(() -> {
            if (owner.isDisposed()) return;
            if (location.startsWith("three://connect/")) {
                owner.handleConnectAction(location.substring("three://connect/".length()));
            } else if (location.startsWith("three://quickoptions/")) {
                owner.handleQuickOptions(location.substring("three://quickoptions/".length()));
            } else if (location.startsWith("three://tasks/")) {
                owner.handleTasksAction(location.substring("three://tasks/".length()));
            }
        });

    }
}
