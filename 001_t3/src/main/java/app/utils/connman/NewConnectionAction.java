/*
 * Forwards the New Connection toolbar click to the dialog, which applies its feature check and
 * chooses the new connection's parent group.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NewConnectionAction extends SelectionAdapter {

	final ConnectionDialogBase dialog;

	NewConnectionAction(final ConnectionDialogBase dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(final SelectionEvent event) {
		dialog.newConnection();
	}
}
