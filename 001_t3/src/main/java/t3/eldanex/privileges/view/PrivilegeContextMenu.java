/*
 * Rebuilds the privilege tree's context menu each time it is about to show, so its items match the
 * current selection and dialog mode. Edit and remove reach the dialog through listeners that hold
 * this menu object, and explain works on action nodes instead of privileges.
 */
package t3.eldanex.privileges.view;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.gui.AcceleratorMenuItem;

class PrivilegeContextMenu extends MenuAdapter {
    final Menu menu;
    final RoleEditorDialog view;

    PrivilegeContextMenu(RoleEditorDialog view, Menu menu) {
        this.view = view;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // Old items are disposed first; without this, each showing would append another full set
        // of items.
        MenuItem[] items = menu.getItems();
        for (MenuItem item : items)
            item.dispose();
        IStructuredSelection selection = (IStructuredSelection) view.viewer.getSelection();

        // edit privilege
        AcceleratorMenuItem editPrivilege = new AcceleratorMenuItem(menu, SWT.NONE);
        editPrivilege.setText("Edit Privilege...");
        // Needs a mode other than VIEW_2_6 and exactly one selected element that is a privilege
        // node.
        editPrivilege.setEnabled(!view.mode.equals(RoleEditorMode.VIEW_2_6) && selection.size() == 1 && selection.getFirstElement() instanceof t3.utils.access.model.PrivilegeNode);
        editPrivilege.setAccelerator(SWT.CR);
        editPrivilege.addSelectionListener(new EditPrivilegeListener(this));
        // remove privilege
        AcceleratorMenuItem removePrivilege = new AcceleratorMenuItem(menu, SWT.NONE);
        removePrivilege.setText("Remove Privilege");
        // This is stricter than the remove button, which the selection listener enables for any
        // number of selected privileges.
        removePrivilege.setEnabled(!view.mode.equals(RoleEditorMode.VIEW_2_6) && selection.size() == 1 && selection.getFirstElement() instanceof t3.utils.access.model.PrivilegeNode);
        removePrivilege.setAccelerator(SWT.DEL);
        removePrivilege.addSelectionListener(new RemovePrivilegeListener(this));

        // separator
        new MenuItem(menu, SWT.SEPARATOR);

        // explain action
        AcceleratorMenuItem explainAction = new AcceleratorMenuItem(menu, SWT.NONE);
        explainAction.setText("Explain Action");
        // Explain needs one action node and ignores the mode; its listener gets the selection as
        // it was when the menu opened.
        explainAction.setEnabled(selection.size() == 1 && selection.getFirstElement() instanceof t3.utils.access.model.ActionNode);
        explainAction.addSelectionListener(new ExplainActionListener(this, selection));
    }
}
