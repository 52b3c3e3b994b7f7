/*
 * Opens the license-import help address from Feature2 in the desktop's default handler when the
 * menu item is selected.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import org.eclipse.swt.program.Program;

import t3.utils.Feature2;

/**
 * A selection opens the help page on installing a license.
 */
class InstallLicenseHelpListener extends SelectionAdapter {

    final MainMenuBuilder owner;

    InstallLicenseHelpListener(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The address is fetched at each selection, not cached in the listener.
        Program.launch(Feature2.licenseImportTips.getUrl());
    }
}
