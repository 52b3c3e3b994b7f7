/*
 * Stores the type picked in the combo on the dialog and reports it to the handler as a TYPE_CHANGE
 * event.
 */
package t3.eldanex.masking.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.fieldtree.DialogEvent;

class TypeSelectionListener extends SelectionAdapter {
	final FieldMappingDialog dialog;

	TypeSelectionListener(FieldMappingDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The combo items were built from availableTypes in the same order, so the selection index
		// maps directly to a type.
		dialog.selectedType = dialog.availableTypes.get(dialog.typeCombo.getSelectionIndex());
		dialog.controller.handleEvent(DialogEvent.TYPE_CHANGE, dialog.selectedType);
	}
}
