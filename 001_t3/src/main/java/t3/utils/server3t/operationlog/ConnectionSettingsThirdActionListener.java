/*
 * Selection handler that calls testConnection on the owning Server3TConfigurationTab each time the
 * bound widget is selected, ignoring the event details.
 */
package t3.utils.server3t.operationlog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConnectionSettingsThirdActionListener extends SelectionAdapter
{
    final Server3TConfigurationTab owner;

    ConnectionSettingsThirdActionListener(Server3TConfigurationTab owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        owner.testConnection();
    }
}
