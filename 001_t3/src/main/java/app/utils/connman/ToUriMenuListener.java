package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Handles the context menu's To URI entry.
 */
class ToUriMenuListener extends SelectionAdapter {

	final ConnectionDialogBase dialog;

	ToUriMenuListener(final ConnectionDialogBase dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(final SelectionEvent event) {
		// Same action as the toolbar's To URI button.
		dialog.exportUri();
	}
}
