/*
 * When "Same as application-wide" becomes selected, asks the proxy page to re-evaluate whether the
 * credential fields are enabled.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class SameAsAppProxyListener extends SelectionAdapter {

    final ProxySettingsPage page;

    SameAsAppProxyListener(ProxySettingsPage page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Radio buttons also fire for the button being deselected, so only the newly selected one
        // triggers the update.
        if (((Button) e.widget).getSelection()) {
            page.updateAuthEnabled();
        }
    }
}
