/*
 * Shows the license dialog over the session's shell when the menu item is selected.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.common.lic.ui.AboutDialogs;

/**
 * A selection opens the license dialog.
 */
class MyLicenseListener extends SelectionAdapter {

    final MainMenuBuilder owner;

    MyLicenseListener(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The dialog is parented to the session's shell, not the window's.
        AboutDialogs.show(owner.session.getShell(), false);
    }
}
