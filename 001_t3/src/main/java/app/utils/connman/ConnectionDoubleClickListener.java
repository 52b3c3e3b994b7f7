/*
 * Double-clicking anywhere in the connection tree asks the dialog to connect the selected item,
 * which does nothing unless exactly one connection is selected.
 */
package app.utils.connman;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ConnectionDoubleClickListener extends MouseAdapter {

	final ConnectionDialogBase dialog;

	ConnectionDoubleClickListener(final ConnectionDialogBase dialog) {
		this.dialog = dialog;
	}

	@Override
	public void mouseDoubleClick(final MouseEvent e) {
		dialog.connectSelected();
	}
}
