/*
 * On each click, copies the checkbox state into the tab's validateJson flag, then marks the tab
 * dirty so the change shows as unsaved.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class ValidateButtonListener extends SelectionAdapter {
	final Button validateButton;
	final JsonImportTab tab;

	ValidateButtonListener(JsonImportTab tab, Button button) {
		this.tab = tab;
		this.validateButton = button;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Read before markDirty, so state listeners notified there already see the new value.
		tab.validateJson = validateButton.getSelection();
		tab.markDirty();
	}
}
