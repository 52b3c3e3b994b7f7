/*
 * Handles a click on the toolbar's Run item. When runInMenu reports false, it calls handler.run()
 * directly. Otherwise it pops up a two-item menu below the item, offering local execution through
 * RunLocallyListener or server execution through RunOnServerListener. The supplier is read on
 * every click, so the choice follows its current value.
 */
package t3.f.scheduling;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.gui.AcceleratorMenuItem;

class RunItemListener extends SelectionAdapter {
    final TaskToolbar toolbar;
    final String label;
    
    RunItemListener(TaskToolbar toolbar, String label) {
        this.toolbar = toolbar;
        this.label = label;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        if (!toolbar.runInMenu.get()) {
            toolbar.handler.run();
            return;
        }
        Menu menu = new Menu(toolbar.getShell(), SWT.POP_UP);
        MenuItem local = new AcceleratorMenuItem(menu, SWT.PUSH);
        local.setText(label + " locally");
        local.addSelectionListener(new RunLocallyListener(this));
        MenuItem server = new AcceleratorMenuItem(menu, SWT.PUSH);
        server.setText(label + " on Server 3T");
        server.addSelectionListener(new RunOnServerListener(this));
        // Bounds are relative to the toolbar, so the bottom-left corner is converted to display
        // coordinates to put the menu just under the item; bounds (40, 2, 60, 24) give the point
        // (40, 26) before conversion.
        Rectangle bounds = toolbar.runItem.getBounds();
        Point p = new Point(bounds.x, bounds.y + bounds.height);
        p = toolbar.runItem.getParent().toDisplay(p);
        menu.setLocation(p.x, p.y);
        menu.setVisible(true);
    }
}
