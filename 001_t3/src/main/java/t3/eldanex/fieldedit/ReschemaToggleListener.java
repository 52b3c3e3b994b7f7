/*
 * Selection listener for the reschema radio button: enables the filter box, field tree and
 * type-change combo only while that button is selected, then re-evaluates the OK button through
 * the dialog.
 */
package t3.eldanex.fieldedit;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.HintTextBox;

class ReschemaToggleListener extends SelectionAdapter {
	final HintTextBox filterInput;
	final AddFieldDialog dialog;

	ReschemaToggleListener(AddFieldDialog dialog, HintTextBox filterInput) {
		this.dialog = dialog;
		this.filterInput = filterInput;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		filterInput.setEnabled(dialog.reschemaButton.getSelection());
		dialog.tree.setEnabled(dialog.reschemaButton.getSelection());
		dialog.reschemaTypeCombo.setEnabled(dialog.reschemaButton.getSelection());
		dialog.updateOkEnabled();
	}
}
