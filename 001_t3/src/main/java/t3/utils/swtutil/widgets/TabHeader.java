package t3.utils.swtutil.widgets;

import t3.utils.swt.dock.DockItem;

/**
 * Keeps hold of the tab of a panel, following it when a move puts the panel in another tab.
 */
public class TabHeader {

    private DockItem item;

    public TabHeader(DockItem item) {
        this.item = item;
        if (item != null) {
            // A move puts the panel in a new DockItem, so this keeps item on the current one and
            // dispose closes the right tab.
            item.addItemChangeListener((previous, current) -> this.item = current);
        }
    }

    public DockItem getTabItem() {
        return item;
    }

    /** Closes the tab, if it is still open. */
    public void dispose() {
        if (item != null && !item.isDisposed()) {
            item.dispose();
        }
    }
}
