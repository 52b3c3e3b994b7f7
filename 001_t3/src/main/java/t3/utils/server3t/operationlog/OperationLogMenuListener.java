/*
 * Rebuilds the operation log's context menu every time it is shown. The existing items are
 * disposed first. Cancel and remove-finished items are then added only when the owning tab reports
 * a non-empty selection, and each item's listener reaches the tab back through this object's owner
 * field.
 */
package t3.utils.server3t.operationlog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.gui.AcceleratorMenuItem;

class OperationLogMenuListener extends MenuAdapter
{
    final OperationLogTab owner;
    final Menu menu;

    OperationLogMenuListener(OperationLogTab owner, Menu menu)
    {
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e)
    {
        // Disposing every item first keeps repeated showings from piling up duplicate entries.
        for (MenuItem i : menu.getItems())
        {
            i.dispose();
        }

        // With nothing selected the menu stays empty, so no action is offered that would act on
        // zero operations.
        if (owner.getSelectedOperations().isEmpty())
        {
            return;
        }

        AcceleratorMenuItem cancelItem = new AcceleratorMenuItem(menu, SWT.NONE);
        cancelItem.setText("Cancel selected operations");
        cancelItem.setImage(OperationLogTab.cancelImage);
        cancelItem.addSelectionListener(new CancelSelectedMenuListener(this));

        AcceleratorMenuItem removeItem = new AcceleratorMenuItem(menu, SWT.NONE);
        removeItem.setText("Remove selected finished operations");
        removeItem.setImage(OperationLogTab.clearImage);
        removeItem.addSelectionListener(new RemoveFinishedMenuListener(this));
    }
}
