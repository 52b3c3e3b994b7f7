package t3.eldanex.actions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.f.scheduling.TaskType;

/**
 * The SQL Migration toolbar item drops down its two migrations below the item, whether the arrow
 * or the item itself was clicked.
 */
class SqlMigrationDropDownListener extends SelectionAdapter {

   final AppWindow owner;
   final ToolBar toolBar;

   SqlMigrationDropDownListener(AppWindow owner, ToolBar toolBar) {
      this.owner = owner;
      this.toolBar = toolBar;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      // The event's widget is the clicked ToolItem; the cast fails if this listener is added to
      // any other widget.
      ToolItem item = (ToolItem) ev.widget;
      // A new popup is built on every click; the hide listener disposes it so menus do not
      // accumulate.
      Menu menu = new Menu(toolBar.getShell(), SWT.POP_UP);

      MenuItem sqlToMongo = new MenuItem(menu, SWT.PUSH);
      sqlToMongo.setText("SQL \u2192 MongoDB Migration");
      sqlToMongo.addListener(SWT.Selection, e -> owner.runTaskType(TaskType.MIGRATION_FROM_SQL));

      MenuItem mongoToSql = new MenuItem(menu, SWT.PUSH);
      mongoToSql.setText("MongoDB \u2192 SQL Migration");
      mongoToSql.addListener(SWT.Selection, e -> owner.runTaskType(TaskType.MIGRATION_TO_SQL));

      Rectangle bounds = item.getBounds();
      // The menu anchors at the item's lower-left corner: bounds x 10, y 2, height 24 give toolbar
      // point 10,26, then display coordinates.
      Point location = toolBar.toDisplay(bounds.x, bounds.y + bounds.height);
      menu.setLocation(location);
      // Disposed once hidden; the selection, which comes after the hide, still runs first.
      menu.addListener(SWT.Hide, e -> e.display.asyncExec(menu::dispose));
      menu.setVisible(true);
      }
}
