package t3.utils.swtutil.widgets;

import java.util.Arrays;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;

import t3.utils.al.tabs.ComposablePanel;
import t3.utils.al.tabs.DockManager;
import t3.utils.swt.dock.DockItem;
import t3.utils.widgets.TabContainer;

/**
 * A tab folder of a {@link DockManager}: it registers with its manager when created and leaves it when
 * disposed. Its tabs are {@link DockItem}s.
 */
public class EditorContext extends TabContainer {

    private final DockManager manager;
    private boolean dragging;

    public EditorContext(DockManager manager, Composite parent) {
        super(parent, true);
        this.manager = manager;
        setMaximizeVisible(false);
        setMinimizeVisible(false);
        // The manager gets this folder here and loses it only through the dispose listener below,
        // so its folder list follows the widget's lifetime.
        manager.addFolder(this);
        addDisposeListener(e -> manager.removeFolder(this));
    }

    /** The manager this folder belongs to. */
    public DockManager getGroup() {
        return manager;
    }

    public DockManager getDockManager() {
        return manager;
    }

    public DockManager getManager() {
        return manager;
    }

    public DockManager getDockWindow() {
        return manager;
    }

    /** Whether a tab of this folder is being dragged; an empty folder is kept while it is. */
    public boolean isDragging() {
        return dragging;
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    public DockItem getSelectedTab() {
        CTabItem selection = getSelection();
        return selection instanceof DockItem ? (DockItem) selection : null;
    }

    /** The dock items of the folder, in tab order. */
    public DockItem[] getAllTabs() {
        // Only DockItem tabs are kept, so an index into this array can differ from one into
        // super.getItems() when other tab items are present.
        return Arrays.stream(super.getItems()).filter(DockItem.class::isInstance).toArray(DockItem[]::new);
    }

    @Override
    public DockItem[] getItems() {
        return getAllTabs();
    }

    /** The tab showing the panel, or null. */
    public DockItem findTab(ComposablePanel panel) {
        for (DockItem item : getAllTabs()) {
            // A disposed item can still be listed, so it is skipped rather than returned.
            if (!item.isDisposed() && item.getControl() == panel) {
                return item;
            }
        }
        return null;
    }

    /**
     * Left empty because SWT's own check rejects subclasses of its widgets made outside SWT.
     */
    @Override
    protected void checkSubclass() {
    }
}
