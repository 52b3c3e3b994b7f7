/*
 * Maps tree keys to dialog actions: either Enter key connects the selection, and Delete or
 * Backspace starts the confirmed deletion of the selected items.
 */
package app.utils.connman;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class ConnectionKeyListener extends KeyAdapter {

	final ConnectionDialogBase dialog;

	ConnectionKeyListener(final ConnectionDialogBase dialog) {
		this.dialog = dialog;
	}

	@Override
	public void keyPressed(final KeyEvent e) {
		if ((e.keyCode == SWT.CR) || (e.keyCode == SWT.KEYPAD_CR)) {
			dialog.connectSelected();
		} else if ((e.keyCode == SWT.DEL) || (e.keyCode == SWT.BS)) {
			dialog.deleteSelected();
		}
	}
}
