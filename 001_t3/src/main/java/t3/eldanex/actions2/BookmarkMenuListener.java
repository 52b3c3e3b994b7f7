/*
 * Rebuilds the bookmark drop-down from scratch each time it is shown, so it follows the static
 * bookmark store on SqlTabPanel. A manager entry comes first, then one entry per SQL bookmark in
 * sorted order, each wired to a BookmarkItemListener that calls back into the editor. A clear-all
 * entry comes last.
 */
package t3.eldanex.actions2;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.gui.GuiConstants;
import t3.eldanex.history.HistoryItem;

class BookmarkMenuListener extends MenuAdapter {
  final SqlTabPanel editor;
  final Menu menu;

  BookmarkMenuListener(SqlTabPanel dataflowQueryEditor, Menu bookmarkMenu) {
    editor = dataflowQueryEditor;
    menu = bookmarkMenu;
  }

  @Override
  public void menuShown(MenuEvent e) {
    this.editor.focusTarget = GuiConstants.TOP_LEVEL_TAB;
    // Disposes the previous items first, because without this each showing would append another
    // full set.
    for (MenuItem mi : menu.getItems()) {
      mi.dispose();
    }
    MenuItem mi = new MenuItem(menu, SWT.NONE);
    mi.setText("&Bookmark Manager...");
    mi.addSelectionListener(new BookmarkManagerListener(this));
    // The separator depends on the store being non-empty, not on it holding SQL items.
    if (!SqlTabPanel.bookmarks.isEmpty()) new MenuItem(menu, SWT.SEPARATOR);
    // populate items
    List<HistoryItem> items = SqlTabPanel.bookmarks.getSortedItems();
    items.forEach(h -> {
      // Only SQL items get a menu item; other history entries are skipped.
      if (h instanceof SqlItem) {
        MenuItem item = new MenuItem(this.menu, SWT.NONE);
        item.setText(h.getName());
        item.addSelectionListener(new BookmarkItemListener(this, h));
      }
    });
    // add options 
    if (this.menu.getItemCount() > 1) {
      new MenuItem(this.menu, SWT.SEPARATOR);
      MenuItem clear = new MenuItem(this.menu, SWT.NONE);
      clear.setText("Clear all bookmarks");
      clear.addSelectionListener(new ClearBookmarksListener(this));
    }
  }
}
