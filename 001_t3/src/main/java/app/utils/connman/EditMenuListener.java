/*
 * Forwards each click on the context menu's Edit entry to the dialog.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Handles the context menu's Edit entry.
 */
class EditMenuListener extends SelectionAdapter {

	final ConnectionDialogBase dialog;

	EditMenuListener(final ConnectionDialogBase dialog) {
		this.dialog = dialog;
	}

	/**
	 * Runs the same editSelected call as the toolbar's Edit button.
	 */
	@Override
	public void widgetSelected(final SelectionEvent event) {
		dialog.editSelected();
	}
}
