/*
 * A double click anywhere on the collection table confirms the picker by calling its okPressed.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class OkOnDoubleClickListener extends MouseAdapter {
    final CollectionPickerDialog dialog;

	OkOnDoubleClickListener(CollectionPickerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		this.dialog.okPressed();
	}
}
