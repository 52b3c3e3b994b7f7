/*
 * Rebuilds the roles table's context menu each time the menu opens, so that its Edit and Remove
 * items match the current selection. Each item forwards to the owning tab through its own small
 * listener.
 */
package t3.eldanex.roles;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.gui.AcceleratorMenuItem;

class RolesMenuListener extends MenuAdapter {

    final Menu menu;
    final RolesTab owner;

    RolesMenuListener(RolesTab owner, Menu menu) {
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // Items from the previous showing are disposed first. Without this, every opening would
        // append another Edit and Remove pair.
        MenuItem[] menuItems = menu.getItems();

        for (MenuItem menuItem : menuItems) {
            menuItem.dispose();
        }

        if (owner.rolesTable.getSelection() == null) {
            return;
        }
        final String editText = owner.getEditButtonText();

        AcceleratorMenuItem mi = new AcceleratorMenuItem(menu, SWT.NONE);
        // An empty text means the selection is not exactly one role, so a disabled generic item is
        // shown. One user-defined role gives "Edit...", and one role of any other type gives
        // "View...".
        if (editText.isEmpty()) {
            mi.setText("Edit...");
            mi.setEnabled(false);
        } else {
            mi.setText(editText);
        }
        mi.setAccelerator(SWT.CR);
        mi.addSelectionListener(new EditMenuItemListener(this));

        mi = new AcceleratorMenuItem(menu, SWT.NONE);
        mi.setText("Remove");
        mi.setAccelerator(SWT.DEL);
        // Enabled only when every selected role is user-defined, using the same test as the Remove
        // button.
        mi.setEnabled(owner.canRemoveSelection());
        mi.addSelectionListener(new RemoveMenuItemListener(this));
    }

}
