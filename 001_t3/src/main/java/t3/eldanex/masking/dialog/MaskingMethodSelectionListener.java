/*
 * Turns a pick in the masking-technique combo into a METHOD_CHANGE event for the dialog's handler.
 */
package t3.eldanex.masking.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.fieldtree.DialogEvent;
import t3.eldanex.fieldtree.MaskingSupport;

class MaskingMethodSelectionListener extends SelectionAdapter {
	final FieldMappingDialog dialog;

	MaskingMethodSelectionListener(FieldMappingDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The combo text is matched back to a method by its description; text that matches no
		// method sends no event.
		MaskingSupport.findMethod(dialog.maskingMethodCombo.getText()).ifPresent(method -> {
			dialog.controller.handleEvent(DialogEvent.METHOD_CHANGE, method);
		});
	}
}
