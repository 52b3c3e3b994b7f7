/*
 * Enter or keypad Enter pressed while the collection table has focus confirms the picker through
 * okPressed.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class TableKeyListener extends KeyAdapter {
    final CollectionPickerDialog dialog;

	TableKeyListener(CollectionPickerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.CR) {
			this.dialog.okPressed();
		}
	}
}
