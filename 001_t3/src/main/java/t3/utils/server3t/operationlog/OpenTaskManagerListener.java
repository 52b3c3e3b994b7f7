/*
 * Handles the "Open task manager" toolbar button that Server3TTab builds. Each selection opens the
 * tasks tab of the current AppWindow.
 */
package t3.utils.server3t.operationlog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.actions.AppWindow;

class OpenTaskManagerListener extends SelectionAdapter
{
    final Server3TTab owner;

    OpenTaskManagerListener(Server3TTab owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        AppWindow.current().openTasksTab();
    }
}
