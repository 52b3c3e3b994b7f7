/*
 * Sets event.height to 20 pixels times the vertical DPI scale, rounded, e.g. 40 at scale 2.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class RowHeightListener implements Listener {

    @Override
    public void handleEvent(
            final Event event) {

        event.height = (int)Math.round(20 * SwtHelper.getDpiScaleY());
    }
}
