/*
 * Handles the "Cancel selected operations" item that OperationLogMenuListener adds to the context
 * menu. It reaches the operation log tab through that listener's owner field and asks the tab to
 * cancel its selected operations.
 */
package t3.utils.server3t.operationlog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CancelSelectedMenuListener extends SelectionAdapter
{
    final OperationLogMenuListener menuListener;

    CancelSelectedMenuListener(OperationLogMenuListener menuListener)
    {
        this.menuListener = menuListener;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        menuListener.owner.cancelSelectedOperations();
    }
}
