/*
 * Context-menu Connect handler: each selection calls connectSelected on the dialog held in the
 * field, and the event itself is ignored.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Handles the context menu's Connect entry.
 */
class ConnectMenuListener extends SelectionAdapter {

	final ConnectionDialogBase dialog;

	ConnectMenuListener(final ConnectionDialogBase dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(final SelectionEvent event) {
		dialog.connectSelected();
	}
}
