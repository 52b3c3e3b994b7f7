/*
 * Handles both parts of a drop-down tool item. A click on the arrow pops up the supplied menu
 * under the item. A click on the button asks the shell composite for a script item and bookmarks
 * it if one comes back.
 */
package t3.eldanex.shell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Bookmark tool item: the arrow opens the bookmark menu below the item, the button bookmarks the
 * current script.
 */
class BookmarkDropDownListener extends SelectionAdapter {
    final IntelliShellComposite owner;
    final ToolBar toolBar;
    final Menu menu;

    BookmarkDropDownListener(IntelliShellComposite owner, ToolBar toolBar, Menu menu) {
        this.owner = owner;
        this.toolBar = toolBar;
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        if (event.detail == SWT.ARROW) {
            Rectangle bounds = ((ToolItem) event.widget).getBounds();
            // The item's bounds are relative to the toolbar, so its bottom-left corner (x, y +
            // height) is turned into screen coordinates before the menu is placed there.
            Point point = toolBar.toDisplay(new Point(bounds.x, bounds.y + bounds.height));
            menu.setLocation(point.x, point.y);
            menu.setVisible(true);
        } else {
            // No script item without a live editor.
            HistoryEntry item = owner.createScriptItem();
            if (item != null) {
                owner.addBookmark(item);
            }
        }
    }
}
