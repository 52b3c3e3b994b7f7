/*
 * Selection listener for the blank radio button: enables the blank type combo only while that
 * button is selected, then re-evaluates the OK button.
 */
package t3.eldanex.fieldedit;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class BlankToggleListener extends SelectionAdapter {
	final AddFieldDialog dialog;

	BlankToggleListener(AddFieldDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.blankTypeCombo.setEnabled(dialog.blankButton.getSelection());
		dialog.updateOkEnabled();
	}
}
