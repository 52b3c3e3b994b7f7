/*
 * Selection handler that passes FieldName.FIELD to the owning panel's copySelection, so the
 * selected items are copied in that form.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the selected items ("Copy Selected Items").
 */
class CopySelectedItemsAndDocsListener extends SelectionAdapter {
	final DocsViewPanel owner;

	CopySelectedItemsAndDocsListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.copySelection(FieldName.FIELD);
	}
}
