/*
 * Sets which context menu items are enabled each time the field table's pop-up menu opens, based
 * on the picker's selection, field order and busy flag.
 */
package t3.utils.export.sqlopts;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

import app.utils.gui.AcceleratorMenuItem;

class FieldMenuListener extends MenuAdapter {
    final AcceleratorMenuItem addMenuItem;
    final AcceleratorMenuItem removeMenuItem;
    final AcceleratorMenuItem moveUpMenuItem;
    final AcceleratorMenuItem moveDownMenuItem;
    final AcceleratorMenuItem tickMenuItem;
    final AcceleratorMenuItem untickMenuItem;
    final AbstractFieldPicker owner;

    FieldMenuListener(AbstractFieldPicker owner, AcceleratorMenuItem addMenuItem, AcceleratorMenuItem removeMenuItem, AcceleratorMenuItem moveUpMenuItem, AcceleratorMenuItem moveDownMenuItem, AcceleratorMenuItem tickMenuItem, AcceleratorMenuItem untickMenuItem) {
        this.owner = owner;
        this.addMenuItem = addMenuItem;
        this.removeMenuItem = removeMenuItem;
        this.moveUpMenuItem = moveUpMenuItem;
        this.moveDownMenuItem = moveDownMenuItem;
        this.tickMenuItem = tickMenuItem;
        this.untickMenuItem = untickMenuItem;
    }

    @Override
    public void menuShown(MenuEvent e) {
        IStructuredSelection selection = this.owner.getSelectedFields();
        // With no selection only adding stays possible, and while busy every item is off.
        if (!selection.isEmpty() && !this.owner.busy) {
            RowItem first = (RowItem)selection.getFirstElement();
            this.addMenuItem.setEnabled(true);
            // Remove is enabled only when areAllSelectedTicked finds every selected row removable.
            this.removeMenuItem.setEnabled(this.owner.areAllSelectedTicked());
            // Move up needs the first selected row past index 0. Move down needs room after the
            // selected block: with 5 fields and 2 rows selected from index 3, 3 + 2 = 5 is not
            // below 5, so move down is disabled.
            this.moveUpMenuItem.setEnabled(this.owner.getFields().indexOf(first) > 0);
            this.moveDownMenuItem.setEnabled(this.owner.getFields().indexOf(first) + selection.size() < this.owner.getFields().size());
            this.tickMenuItem.setEnabled(true);
            this.untickMenuItem.setEnabled(true);
        } else {
            this.addMenuItem.setEnabled(!this.owner.busy);
            this.removeMenuItem.setEnabled(false);
            this.moveUpMenuItem.setEnabled(false);
            this.moveDownMenuItem.setEnabled(false);
            this.tickMenuItem.setEnabled(false);
            this.untickMenuItem.setEnabled(false);
        }
    }
}
