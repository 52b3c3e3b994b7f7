package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the selected items as JSON ("Copy Selected Items").
 */
class CopySelectedItemsListener extends SelectionAdapter {
	final DocsViewPanel owner;

	CopySelectedItemsListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Same call as CopyFieldListener and CopySelectedItemsAndDocsListener: FieldName.FIELD.
		owner.copySelection(FieldName.FIELD);
	}
}
