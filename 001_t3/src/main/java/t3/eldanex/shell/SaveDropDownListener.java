/*
 * Splits one drop-down save tool item into two actions. The arrow shows the supplied menu just
 * below the item, and the button part calls the panel's save.
 */
package t3.eldanex.shell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Save tool item: the arrow opens the save menu below the item, the button itself saves.
 */
class SaveDropDownListener extends SelectionAdapter {
    final ShellEditorPanel owner;
    final ToolItem item;
    final Menu menu;

    SaveDropDownListener(ShellEditorPanel owner, ToolItem item, Menu menu) {
        this.owner = owner;
        this.item = item;
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        if (event.detail == SWT.ARROW) {
            Rectangle bounds = item.getBounds();
            // The bounds are relative to the item's toolbar, so the point under the item's
            // bottom-left corner is mapped to display coordinates through that parent.
            Point point = item.getParent().toDisplay(new Point(bounds.x, bounds.y + bounds.height));
            menu.setLocation(point.x, point.y);
            menu.setVisible(true);
        } else {
            owner.save();
        }
    }
}
