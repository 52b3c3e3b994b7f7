/*
 * Selection handler that asks the owning OperationLogTab to remove its selected finished
 * operations each time the bound widget is selected.
 */
package t3.utils.server3t.operationlog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OperationLogRemoveFinishedListener extends SelectionAdapter
{
    final OperationLogTab owner;

    OperationLogRemoveFinishedListener(OperationLogTab owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        owner.removeSelectedFinishedOperations();
    }
}
