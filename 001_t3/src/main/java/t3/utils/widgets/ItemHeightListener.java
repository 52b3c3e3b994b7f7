/*
 * Sets event.height to 20 pixels times the vertical DPI scale, rounded: 30 at scale 1.5.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class ItemHeightListener implements Listener {

    @Override
    public void handleEvent(
            final Event event) {

        event.height = (int)Math.round(20 * SwtHelper.getDpiScaleY());
    }
}
