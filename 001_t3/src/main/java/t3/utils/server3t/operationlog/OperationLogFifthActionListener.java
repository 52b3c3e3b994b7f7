/*
 * Selection handler that calls refreshSelectedOperation on the owning OperationLogTab each time
 * the bound widget is selected, ignoring event details.
 */
package t3.utils.server3t.operationlog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OperationLogFifthActionListener extends SelectionAdapter
{
    final OperationLogTab owner;

    OperationLogFifthActionListener(OperationLogTab owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        owner.refreshSelectedOperation();
    }
}
