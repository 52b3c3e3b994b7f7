package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Handles the toolbar's Edit button: edits the selected connection or renames the selected group.
 */
class EditButtonListener extends SelectionAdapter {

	final ConnectionDialogBase dialog;

	EditButtonListener(final ConnectionDialogBase dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(final SelectionEvent event) {
		// Uses the same editSelected as the context menu's Edit entry, so both act on the same
		// selection.
		dialog.editSelected();
	}
}
