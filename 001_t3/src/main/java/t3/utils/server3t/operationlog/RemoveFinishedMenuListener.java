/*
 * Handles the "Remove selected finished operations" context-menu item. It reaches the operation
 * log tab through the menu listener's owner field and asks the tab to remove its selected finished
 * operations.
 */
package t3.utils.server3t.operationlog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveFinishedMenuListener extends SelectionAdapter
{
    final OperationLogMenuListener menuListener;

    RemoveFinishedMenuListener(OperationLogMenuListener menuListener)
    {
        this.menuListener = menuListener;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        menuListener.owner.removeSelectedFinishedOperations();
    }
}
