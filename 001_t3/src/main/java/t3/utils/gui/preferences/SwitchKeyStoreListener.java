/*
 * Handles clicks on the PasswordsPage key store button. With the default store active it starts
 * setting a master password; otherwise it switches back to the default store, matching the button
 * text set by updateState.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.keystore.KeyStoreType;
import t3.utils.appprops.AppProperties;

class SwitchKeyStoreListener extends SelectionAdapter {
    final PasswordsPage page;

    SwitchKeyStoreListener(final PasswordsPage page) {
        this.page = page;
    }

    public void widgetSelected(final SelectionEvent e) {
        if (AppProperties.getInstance().getKeyStore() == KeyStoreType.DefaultKeyStore) {
            this.page.changeMasterPassword();
        } else {
            this.page.switchToDefaultKeyStore();
        }
    }
}
