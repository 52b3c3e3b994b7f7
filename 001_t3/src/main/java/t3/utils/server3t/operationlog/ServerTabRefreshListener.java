/*
 * Handles the toolbar Refresh button by calling Server3TTab.perform, which refreshes only while
 * the operation log tab is selected.
 */
package t3.utils.server3t.operationlog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ServerTabRefreshListener extends SelectionAdapter
{
    final Server3TTab owner;

    ServerTabRefreshListener(Server3TTab owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        owner.perform();
    }
}
