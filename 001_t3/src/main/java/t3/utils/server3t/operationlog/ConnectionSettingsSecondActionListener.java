/*
 * Selection handler that ignores the event details and calls resetConfiguration on the owning
 * Server3TConfigurationTab each time the bound widget is selected.
 */
package t3.utils.server3t.operationlog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConnectionSettingsSecondActionListener extends SelectionAdapter
{
    final Server3TConfigurationTab owner;

    ConnectionSettingsSecondActionListener(Server3TConfigurationTab owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        owner.resetConfiguration();
    }
}
