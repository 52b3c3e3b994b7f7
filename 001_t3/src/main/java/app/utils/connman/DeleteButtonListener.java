package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Handles the toolbar's Delete button; deleting asks for confirmation first.
 */
class DeleteButtonListener extends SelectionAdapter {

	final ConnectionDialogBase dialog;

	DeleteButtonListener(final ConnectionDialogBase dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(final SelectionEvent event) {
		// Uses the same deleteSelected as the context menu's Delete entry, so both behave alike.
		dialog.deleteSelected();
	}
}
