/*
 * Copies the warn-when-unchanged checkbox state into the dialog's flag, which callers read through
 * isWarnWhenUnchanged.
 */
package t3.eldanex.masking.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class WarnSelectionListener extends SelectionAdapter {
	final FieldMappingDialog dialog;

	WarnSelectionListener(FieldMappingDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.warnWhenUnchanged = dialog.warnButton.getSelection();
	}
}
