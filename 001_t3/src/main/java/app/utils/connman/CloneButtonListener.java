/*
 * Toolbar Clone button handler: each selection calls the dialog's cloneSelected, the same method
 * the context menu's Clone entry calls.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Handles the toolbar's Clone button.
 */
class CloneButtonListener extends SelectionAdapter {

	final ConnectionDialogBase dialog;

	CloneButtonListener(final ConnectionDialogBase dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(final SelectionEvent event) {
		dialog.cloneSelected();
	}
}
