/*
 * Forwards each click on the context menu's Delete entry to the dialog.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Handles the context menu's Delete entry.
 */
class DeleteMenuListener extends SelectionAdapter {

	final ConnectionDialogBase dialog;

	DeleteMenuListener(final ConnectionDialogBase dialog) {
		this.dialog = dialog;
	}

	/**
	 * Runs the same deleteSelected call as the toolbar's Delete button.
	 */
	@Override
	public void widgetSelected(final SelectionEvent event) {
		dialog.deleteSelected();
	}
}
