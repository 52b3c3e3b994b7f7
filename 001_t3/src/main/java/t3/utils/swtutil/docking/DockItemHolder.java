package t3.utils.swtutil.docking;

import t3.utils.swt.dock.DockItem;

/**
 * Keeps hold of the tab of a panel, following it when a move puts the panel in another tab.
 */
public class DockItemHolder {

    private DockItem item;

    public DockItemHolder(DockItem item) {
        this.item = item;
        if (item != null) {
            // A null item stays null. Otherwise moves hand this listener the new tab, since moveTo
            // copies listeners.
            item.addItemChangeListener((previous, current) -> this.item = current);
        }
    }

    public DockItem getDockItem() {
        return item;
    }

    /**
     * Same as getDockItem; both return the tab being followed, which changes after every move.
     */
    public DockItem getItem() {
        return item;
    }

    /** Closes the tab, if it is still open. */
    public void dispose() {
        if (item != null && !item.isDisposed()) {
            item.dispose();
        }
    }
}
