/*
 * Whenever the auto-detect checkbox is toggled, rebuilds the type list and preselects the type
 * detected for the current field name.
 */
package t3.eldanex.masking.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AutoDetectSelectionListener extends SelectionAdapter {
	final FieldMappingDialog dialog;

	AutoDetectSelectionListener(FieldMappingDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.updateTypeList(true);
	}
}
