/*
 * Selection handler that calls saveLog on the owning OperationLogTab each time the bound widget is
 * selected, ignoring the event details.
 */
package t3.utils.server3t.operationlog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OperationLogThirdActionListener extends SelectionAdapter
{
    final OperationLogTab owner;

    OperationLogThirdActionListener(OperationLogTab owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        owner.saveLog();
    }
}
