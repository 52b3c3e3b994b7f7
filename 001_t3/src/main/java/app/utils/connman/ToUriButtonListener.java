package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Handles the toolbar's To URI button.
 */
class ToUriButtonListener extends SelectionAdapter {

	final ConnectionDialogBase dialog;

	ToUriButtonListener(final ConnectionDialogBase dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(final SelectionEvent event) {
		// Same action as the context menu's To URI entry.
		dialog.exportUri();
	}
}
