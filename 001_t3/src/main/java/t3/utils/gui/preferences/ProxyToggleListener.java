/*
 * Re-applies the enabled state of the protocol, host, port and status widgets each time the
 * use-proxy check box is toggled.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ProxyToggleListener extends SelectionAdapter {

    final ProxySettingsPage page;

    ProxyToggleListener(ProxySettingsPage page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        page.updateEnabledState();
    }
}
