/*
 * Forwards each click on the context menu's Export entry to the dialog.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Handles the context menu's Export entry.
 */
class ExportMenuListener extends SelectionAdapter {

	final ConnectionDialogBase dialog;

	ExportMenuListener(final ConnectionDialogBase dialog) {
		this.dialog = dialog;
	}

	/**
	 * Runs the same exportConnections call as the toolbar's Export button.
	 */
	@Override
	public void widgetSelected(final SelectionEvent event) {
		dialog.exportConnections();
	}
}
