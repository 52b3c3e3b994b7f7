package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Handles the toolbar's Import button; the selected node tells where imported connections go.
 */
class ImportConnectionsListener extends SelectionAdapter {

	final ConnectionDialogBase dialog;

	ImportConnectionsListener(final ConnectionDialogBase dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(final SelectionEvent event) {
		// The selection is read when the button is pressed, not when the listener is created.
		dialog.importConnections(dialog.getSelectedItem());
	}
}
