/*
 * Intercepts navigation in the tutorial browser: only about:blank may load, web links open in the
 * system handler, and in-app tutorial links go to the tab.
 */
package t3.eldanex.reschema;

import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.pmw.tinylog.Logger;

class TutorialLocationListener extends LocationAdapter {

        final TutorialTab tutorialTab;

        TutorialLocationListener(TutorialTab tutorialTab) {
            this.tutorialTab = tutorialTab;
        }

        @Override
        public void changing(LocationEvent event) {
            // the browser itself only navigates to about:blank
            if ( ! event.location.equals("about:blank")) {
                // Cancelling every other location keeps the page that was set with setText in
                // place, even for links that are then handled.
                event.doit = false;
            }

            Logger.debug("Browser: location listener: {0}", event);

            // external links open outside the embedded browser
            if(event.location.startsWith("http://")
                    || event.location.startsWith("https://")) {
                tutorialTab.openExternalLink(event.location);
            }

            if(event.location.startsWith("three://tutorial/")) {
                tutorialTab.handleTutorialLink(event.location.substring("three://tutorial/".length()));
            }
        }
}
