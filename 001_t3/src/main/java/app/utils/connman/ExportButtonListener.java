/*
 * Forwards each click on the toolbar's Export button to the dialog.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Handles the toolbar's Export button.
 */
class ExportButtonListener extends SelectionAdapter {

	final ConnectionDialogBase dialog;

	ExportButtonListener(final ConnectionDialogBase dialog) {
		this.dialog = dialog;
	}

	/**
	 * Runs the same exportConnections call as the context menu's Export entry.
	 */
	@Override
	public void widgetSelected(final SelectionEvent event) {
		dialog.exportConnections();
	}
}
