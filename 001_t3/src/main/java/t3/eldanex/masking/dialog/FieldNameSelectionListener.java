/*
 * Whenever a field name is picked from the combo, rebuilds the type list and preselects the type
 * detected for that name.
 */
package t3.eldanex.masking.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FieldNameSelectionListener extends SelectionAdapter {
	final FieldMappingDialog dialog;

	FieldNameSelectionListener(FieldMappingDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.updateTypeList(true);
	}
}
