package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes the documents holding the selected items ("Remove Selected Documents...").
 */
class RemoveSelectedDocumentsListener extends SelectionAdapter {
	final DocsViewPanel owner;

	RemoveSelectedDocumentsListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Every selection event calls removeSelectedItemsAll; nothing from the event is used.
		owner.removeSelectedItemsAll();
	}
}
