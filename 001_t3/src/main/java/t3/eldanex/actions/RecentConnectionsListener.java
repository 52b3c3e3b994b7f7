/*
 * Drives the toolbar's connect item. A plain click opens the connect dialog. A click on the
 * drop-down arrow builds a new pop-up menu of recent connections and shows it just below the
 * connect item. Each menu entry gets its own RecentConnectionItemListener, bound to one
 * connection.
 */
package t3.eldanex.actions;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;

import app.utils.connman.MongoConnectionInfo;
import app.utils.gui.AcceleratorMenuItem;
import app.utils.gui.ImageCache;

class RecentConnectionsListener extends SelectionAdapter {
  final AppWindow window;
  final ToolBar toolBar;

  RecentConnectionsListener(AppWindow window, ToolBar toolBar) {
    this.window = window;
    this.toolBar = toolBar;
  }

  @SuppressWarnings("unchecked")
  @Override
  public void widgetSelected(SelectionEvent e) {
    // SWT reports a click on a tool item's drop-down arrow with detail ARROW, so any other
    // selection goes to the connect dialog instead of the menu.
    if (e.detail != SWT.ARROW) {
      window.controller.showConnectDialog(true);
      return;
    }

    Menu recentConnectionsMenu = new Menu(window.shell, SWT.POP_UP);

    // Null entries from the connection manager are dropped, so the loop below never calls
    // getDisplayName or getColorStore on null.
    List<MongoConnectionInfo> recentConnections =
        window.controller.getConnectionManager().getRecentConnections().stream().filter(Objects::nonNull)
            .collect(Collectors.toList());

    // An empty list still shows a menu holding one disabled placeholder item, so an arrow click
    // always gives visible feedback.
    if (recentConnections.isEmpty()) {
      MenuItem emptyMenuItem = new AcceleratorMenuItem(recentConnectionsMenu, SWT.PUSH);
      emptyMenuItem.setText("No recent connections");
      emptyMenuItem.setEnabled(false);
    } else {
      for (MongoConnectionInfo connection : recentConnections) {
        MenuItem menuItem = new AcceleratorMenuItem(recentConnectionsMenu, SWT.PUSH);
        menuItem.setText(connection.getDisplayName(true));
        // Each entry pairs the connection's display name with a 16 by 16 tile in the connection's
        // colour.
        menuItem.setImage(ImageCache.createColorTile(connection.getColorStore().getColor(), 16, 16));
        menuItem.addSelectionListener(new RecentConnectionItemListener(this, connection));
      }
    }

    Rectangle bounds = window.connectItem.getBounds();
    // The y value is the item's height plus TOOLBAR_MARGIN, not the item's y. For bounds x=40 and
    // height=24, the point is (40, 24 + TOOLBAR_MARGIN) in toolbar coordinates. toDisplay then
    // turns that into screen coordinates, which setLocation needs.
    Point location = new Point(bounds.x, bounds.height + AppWindow.TOOLBAR_MARGIN);
    location = toolBar.toDisplay(location);
    recentConnectionsMenu.setLocation(location.x, location.y);
    recentConnectionsMenu.setVisible(true);
  }
}
