/*
 * Keeps the embedded page from navigating away. Only about:blank loads in place, YouTube and the
 * other listed address load inside the browser, and any other http or https link opens in the
 * system's default program instead.
 */
package t3.eldanex.whatsnew;

import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.program.Program;
import org.pmw.tinylog.Logger;

class LocationListener extends LocationAdapter {
    final WhatsNewTab page;

    LocationListener(WhatsNewTab page) {
        this.page = page;
    }

    @Override
    public void changing(LocationEvent event) {
        if (!event.location.equals("about:blank"))
            event.doit = false;
        Logger.debug("Browser: location listener: {0}", event);
        // Non-http locations other than about:blank stay blocked, because doit was already cleared
        // above.
        if (!event.location.startsWith("http://") && !event.location.startsWith("https://")) //$NON-NLS-1$ //$NON-NLS-2$
            return;
        if (event.location.contains("youtube") || event.location.contains("acmeworkbench.example/videos/")) { //$NON-NLS-1$ //$NON-NLS-2$
            event.doit = true;
        } else {
            // A failed external launch is only logged; the page stays where it is.
            try {
                Program.launch(event.location);
            } catch (Exception e) {
                Logger.error(e, "Failed to open a link from the What's new page.");
            }
        }
    }
}
