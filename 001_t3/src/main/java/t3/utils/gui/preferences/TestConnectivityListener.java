/*
 * Starts the page's connectivity test when the button is pressed, passing the composite given at
 * construction so error and progress dialogs open on its shell.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

class TestConnectivityListener extends SelectionAdapter {

    final Composite composite;
    final ProxySettingsPage page;

    TestConnectivityListener(ProxySettingsPage page, Composite composite) {
        this.page = page;
        this.composite = composite;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        page.testConnectivity(composite);
    }

}
