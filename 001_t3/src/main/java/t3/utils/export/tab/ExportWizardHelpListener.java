/*
 * Shows the export wizard help on the tab's shell, choosing the licensed or unlicensed help dialog
 * by whether an add-on license is present.
 */
package t3.utils.export.tab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.AppLicense;
import t3.utils.gui.dialogs.MessageDialogs;

class ExportWizardHelpListener extends SelectionAdapter {

	final ExportTab owner;

	ExportWizardHelpListener(ExportTab owner) {
		this.owner = owner;
	}


	@Override
	public void widgetSelected(SelectionEvent e) {

		// show instruction dialog
		if (AppLicense.hasAddOnLicense()) {
			MessageDialogs.showHelpLicensed(owner.getShell(), "exports", "export-wizard");
		} else {
			MessageDialogs.showHelpUnlicensed(owner.getShell(), "exports", "export-wizard");
		}
	}
}
