package t3.utils.widgets;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * A middle click on a closable tab closes it once its content agrees, asked through
 * {@link TabFolderAdapter#tryClose} as closing a main tab asks it; a refusal keeps the tab.
 */
class TabMouseDownListener implements Listener {
    final TabContainer tabs;

    TabMouseDownListener(TabContainer tabs) {
        this.tabs = tabs;
    }

    @Override
    public void handleEvent(Event event) {
        if (event.button != 2) {
            return;
        }
        CTabItem item = tabs.getItem(new Point(event.x, event.y));
        if (item != null && item.getShowClose() && TabFolderAdapter.tryClose(item.getControl())) {
            item.dispose();
        }
    }
}
