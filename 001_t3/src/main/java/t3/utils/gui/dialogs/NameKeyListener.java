package t3.utils.gui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Confirms the dialog when Enter is pressed in the name field.
 */
class NameKeyListener extends KeyAdapter {
    final CollectionPickerDialog dialog;

	NameKeyListener(CollectionPickerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Both Enter keys confirm the dialog with the typed name plus any selected rows.
		if (e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.CR) {
			// Enter goes straight to okPressed, the same path as the double-click listener.
			this.dialog.okPressed();
		}
	}
}
