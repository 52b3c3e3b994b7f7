package t3.utils;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import t3.utils.appprops.AppProperties;
import t3.utils.swt.dock.DockItem;

/**
 * Knows which database object each tab of the main window shows, and gives tabs their title
 * and tooltip from it.
 */
public final class TabRegistry {

    /** What a tab shows: kind, database, object name, and for views the source collection. */
    public static final class TabInfo {
        public final TabType type;
        public final String database;
        public final String name;
        public final String viewOn;

        TabInfo(TabType type, String database, String name, String viewOn) {
            this.type = type;
            this.database = database;
            this.name = name;
            this.viewOn = viewOn;
        }
    }

    /**
     * Weak keys let an entry go once its DockItem is no longer referenced. The synchronized
     * wrapper allows single calls from any thread.
     */
    private static final Map<DockItem, TabInfo> TABS = Collections.synchronizedMap(new WeakHashMap<>());

    private TabRegistry() {
    }

    /** Records what the tab shows, without changing its title. */
    public static void register(DockItem item, TabType type, String database, String name) {
        // Replaces any earlier entry for the tab, and always records no source collection.
        TABS.put(item, new TabInfo(type, database, name, null));
    }

    /** The information recorded for the tab, or null. */
    public static TabInfo getTabInfo(DockItem item) {
        return TABS.get(item);
    }

    /**
     * Records what the tab shows and sets its title and tooltip from it; the title names the
     * database too while the preference to show it in collection tabs is on.
     */
    public static void setTabInfo(DockItem item, TabType type, String database, String name, String viewOn) {
        TabInfo info = new TabInfo(type, database, name, viewOn);
        TABS.put(item, info);
        // The preference is read on each call, so existing titles change only when this runs
        // again.
        item.setText(AppProperties.getInstance().isShowDbInCollectionsTab() ? database + "." + name : name);
        item.setToolTipText(tooltip(info));
    }

    public static void setTabInfo(DockItem item, TabType type, String database, String name) {
        setTabInfo(item, type, database, name, null);
    }

    /** Like setTabInfo; a tab with unsaved changes gets a "*" after its name. */
    public static void setTabTitle(DockItem item, TabType type, String database, String name, boolean modified) {
        // The source collection is always dropped here, so the tooltip names none.
        setTabInfo(item, type, database, name, null);
        if (modified) {
            // The starred title is the plain name, even when the preference adds the database:
            // "users*", not "shop.users*".
            item.setText(name + "*");
        }
    }

    private static String tooltip(TabInfo info) {
        String text = info.type.getLabel() + ": " + info.database + "." + info.name;
        // For example, "View: shop.recent (on orders)".
        return info.viewOn == null ? text : text + " (on " + info.viewOn + ")";
    }
}
