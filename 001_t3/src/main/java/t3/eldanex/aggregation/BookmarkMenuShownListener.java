/*
 * Rebuilds the bookmark drop-down menu each time it is shown, so the menu matches the bookmark
 * store at that moment. Old items are disposed first. Then come the manager entry, a separator
 * when the store is not empty, one item per BookmarkedQuery in the store's sorted order, and a
 * clear-all entry whenever the menu holds more than the manager entry. Item listeners keep a
 * reference to this listener so they can reach the composite.
 */
package t3.eldanex.aggregation;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.eldanex.history.HistoryItem;
import app.utils.gui.GuiConstants;

class BookmarkMenuShownListener extends MenuAdapter {
    final Menu menu;
    final AggregationComposite controller;

    BookmarkMenuShownListener(AggregationComposite controller, Menu menu) {
        this.controller = controller;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // Opening the menu also sets the composite's focus mode.
        this.controller.focusMode = GuiConstants.TOP_LEVEL_TAB;
        MenuItem[] oldItems = this.menu.getItems();
        int count = oldItems.length;

        // Disposing every old item, instead of reusing items, keeps removed bookmarks from staying
        // in the menu.
        for(int i = 0; i < count; ++i) {
            MenuItem oldItem = oldItems[i];
            oldItem.dispose();
        }

        MenuItem bookManagerItem = new MenuItem(this.menu, SWT.NONE);
        bookManagerItem.setText("&Bookmark Manager...");
        bookManagerItem.addSelectionListener(new BookmarkManagerListener(this));
        if (!AggregationComposite.bookmarkStore.isEmpty()) {
            // The separator is added only when there are bookmarks to separate from
            // the manager item.
            new MenuItem(this.menu, SWT.SEPARATOR);
        }

        List sortedItems = AggregationComposite.bookmarkStore.getSortedItems();
        Menu menu = this.menu;
        sortedItems.forEach((Consumer<HistoryItem>) (bookmarkItem) -> {
            // Store entries that are not BookmarkedQuery instances get no menu item.
            if (bookmarkItem instanceof BookmarkedQuery) {
                MenuItem item = new MenuItem(menu, SWT.NONE);
                item.setText(bookmarkItem.getName());
                item.addSelectionListener(new BookmarkItemSelectListener(this, bookmarkItem));
            }

        });
        // With an empty store, only the manager entry exists, so no clear option is shown. A
        // separator or any bookmark item pushes the count above one.
        if (this.menu.getItemCount() > 1) {
            new MenuItem(this.menu, SWT.SEPARATOR);
            MenuItem clearItem = new MenuItem(this.menu, SWT.NONE);
            clearItem.setText("Clear all bookmarks");
            clearItem.addSelectionListener(new ClearBookmarksListener(this));
        }

    }
}
