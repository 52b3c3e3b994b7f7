/*
 * Rebuilds the user table's context menu on every showing from the table's current selection. It
 * offers open for exactly one row and remove for one or more rows, and each item reaches the
 * dialog through this object.
 */
package t3.eldanex.privileges.view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableItem;

import app.utils.gui.AcceleratorMenuItem;

class UserContextMenu extends MenuAdapter {
    final Menu menu;
    final RoleEditorDialog view;

    UserContextMenu(RoleEditorDialog view, Menu menu) {
        this.view = view;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // Disposing the previous items keeps a single set per showing instead of adding
        // duplicates.
        MenuItem[] items = menu.getItems();
        for (MenuItem item : items)
            item.dispose();

        TableItem[] selection = view.table.getSelection();
        if (selection == null)
            return;

        // open user
        AcceleratorMenuItem openUser = new AcceleratorMenuItem(menu, SWT.NONE);
        openUser.setText("Open User...");
        // With no rows selected, both items are still added but disabled, because the selection
        // length is 0.
        openUser.setEnabled(selection.length == 1);
        openUser.addSelectionListener(new OpenUserListener(this));
        // remove user
        AcceleratorMenuItem removeUser = new AcceleratorMenuItem(menu, SWT.NONE);
        removeUser.setText("Remove");
        removeUser.setEnabled(selection.length > 0);
        removeUser.setAccelerator(SWT.DEL);
        removeUser.addSelectionListener(new RemoveUserListener(this));
    }
}
