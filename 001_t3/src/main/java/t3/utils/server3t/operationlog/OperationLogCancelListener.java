/*
 * Selection handler that asks the owning OperationLogTab to cancel its selected operations each
 * time the bound widget is selected.
 */
package t3.utils.server3t.operationlog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OperationLogCancelListener extends SelectionAdapter
{
    final OperationLogTab owner;

    OperationLogCancelListener(OperationLogTab owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        owner.cancelSelectedOperations();
    }
}
