package t3.utils.widgets;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Selects the tab under the mouse before its context menu shows, so the menu acts on that tab.
 */
class TabEventListener implements Listener {
    final TabContainer tabs;

    TabEventListener(TabContainer tabs) {
        this.tabs = tabs;
    }

    @Override
    public void handleEvent(Event event) {
        // The event gives display coordinates, so they are converted to the folder's coordinates
        // before the item lookup.
        CTabItem item = tabs.getItem(tabs.toControl(event.x, event.y));
        // Outside any tab, the selection stays as it is.
        if (item != null) {
            tabs.setSelection(item);
        }
    }
}
