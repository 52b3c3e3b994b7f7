package t3.utils.tutorial;

import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.pmw.tinylog.Logger;

class TutorialLocationListener extends LocationAdapter {

    final TutorialPage owner;

    TutorialLocationListener(TutorialPage owner) {
        this.owner = owner;
    }

    @Override
    public void changing(LocationEvent event) {
        // about:blank is allowed because setText loads through it; everything else stays out of
        // the embedded browser.
        if (!event.location.equals("about:blank")) { // NON-NLS
            event.doit = false; // disable browsing inside the browser
        }
        Logger.debug("Browser: location listener: {0}", event);
        if (event.location.startsWith("http://") || event.location.startsWith("https://")) {
            // user clicked on external link -> open in their browser
            this.owner.openLink(event.location);
        }
        // The prefix is stripped so handleLocation receives only the command part.
        if (event.location.startsWith("three://tutorial/")) {
            // internal call
            this.owner.handleLocation(event.location.substring("three://tutorial/".length()));
        }
    }

}
