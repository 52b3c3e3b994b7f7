/*
 * Re-sorts the operation log table when its column header is clicked. The owning tab first flips
 * that column's sort direction and then sorts by it, both deferred to the display's event queue.
 */
package t3.utils.server3t.operationlog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableColumn;

class SortColumnListener extends SelectionAdapter
{
    final OperationLogTab owner;
    final TableColumn column;

    SortColumnListener(OperationLogTab owner, TableColumn column)
    {
        this.owner = owner;
        this.column = column;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // Clicks made with Ctrl held are ignored: a stateMask containing SWT.CTRL gives a nonzero
        // AND and skips sorting.
        if ((e.stateMask & SWT.CTRL) == 0)
        {
            Display display = Display.getCurrent();
            final TableColumn innerColumn = column;
            // Runs after the current selection event returns. The toggle must come before the sort
            // so that sorting uses the new direction.
            display.asyncExec(() -> {
                owner.toggleSortDirection(innerColumn);
                owner.sortByColumn(innerColumn);
            });
        }
    }
}
