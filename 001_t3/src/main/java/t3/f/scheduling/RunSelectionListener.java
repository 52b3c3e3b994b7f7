/*
 * Handles a click on the toolbar's optional run-selection item, mirroring RunItemListener. It
 * calls handler.runSelection() directly when runInMenu is false, and otherwise offers a pop-up
 * wired to RunSelectionLocalListener and RunSelectionServerListener. Unlike RunItemListener, it
 * keeps the ToolItem it belongs to, because TaskToolbar holds that item in no field.
 */
package t3.f.scheduling;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.gui.AcceleratorMenuItem;

class RunSelectionListener extends SelectionAdapter {
    final TaskToolbar toolbar;
    final String label;
    /**
     * Needed to position the pop-up, since the selection item cannot be looked up from the
     * toolbar.
     */
    final ToolItem item;
    
    RunSelectionListener(TaskToolbar toolbar, String label, ToolItem item) {
        this.toolbar = toolbar;
        this.label = label;
        this.item = item;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        if (!toolbar.runInMenu.get()) {
            toolbar.handler.runSelection();
            return;
        }
        Menu menu = new Menu(toolbar.getShell(), SWT.POP_UP);
        MenuItem local = new AcceleratorMenuItem(menu, SWT.PUSH);
        local.setText(label + " locally");
        local.addSelectionListener(new RunSelectionLocalListener(this));
        MenuItem server = new AcceleratorMenuItem(menu, SWT.PUSH);
        server.setText(label + " on Server 3T");
        server.addSelectionListener(new RunSelectionServerListener(this));
        // The menu opens at the item's bottom-left corner, converted from toolbar coordinates to
        // display coordinates.
        Rectangle bounds = item.getBounds();
        Point p = new Point(bounds.x, bounds.y + bounds.height);
        p = item.getParent().toDisplay(p);
        menu.setLocation(p.x, p.y);
        menu.setVisible(true);
    }
}
