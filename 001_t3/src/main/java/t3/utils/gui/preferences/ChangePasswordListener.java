/*
 * Forwards a click on the change password button to PasswordsPage.changeMasterPassword, which
 * prompts for a new master password and applies it.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ChangePasswordListener extends SelectionAdapter {
    final PasswordsPage page;

    ChangePasswordListener(final PasswordsPage page) {
        this.page = page;
    }

    public void widgetSelected(final SelectionEvent e) {
        this.page.changeMasterPassword();
    }
}
