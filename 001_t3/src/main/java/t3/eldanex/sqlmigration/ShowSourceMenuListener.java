/*
 * Pops up a menu under addUnitsItem with two ways to add units: from a source table or from a
 * custom SQL query. Each item has its own listener, which calls back into the tab's owner through
 * this listener.
 */
package t3.eldanex.sqlmigration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;

import app.utils.gui.AcceleratorMenuItem;

class ShowSourceMenuListener extends SelectionAdapter {
    final MainTab tab;
    final MigrationFromSqlTab outerTab;
    
    ShowSourceMenuListener(MainTab tab, MigrationFromSqlTab outerTab) {
        this.tab = tab;
        this.outerTab = outerTab;
    }
    
    @Override public void widgetSelected(SelectionEvent event) {
        Menu menu = new Menu(tab.getShell(), SWT.POP_UP);
        {
            var item = new AcceleratorMenuItem(menu, SWT.PUSH);
            item.setText("With source table");
            item.addSelectionListener(new WithSourceTableListener(this));
        }
        {
            var item = new AcceleratorMenuItem(menu, SWT.PUSH);
            item.setText("With custom SQL query");
            item.addSelectionListener(new WithCustomSqlListener(this));
        }

        // The item's bounds are relative to its parent, so the point at its bottom-left corner is
        // converted to display coordinates for the menu. For example, x 10, y 0 and height 24 give
        // (10, 24) before conversion.
        Rectangle bounds = tab.owner.addUnitsItem.getBounds();
        Point location = new Point(bounds.x, bounds.y+bounds.height);
        location = tab.owner.addUnitsItem.getParent().toDisplay(location);
        menu.setLocation(location.x, location.y);
        menu.setVisible(true);
    }
}
