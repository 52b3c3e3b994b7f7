/*
 * Selection handler that passes the remove action to the owner panel's table-side delete request,
 * onDeleteRequestedTable, which does the confirming and removal.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes the selected document after confirmation ("Remove Document...").
 */
class RemoveDocumentListener extends SelectionAdapter {
	final DocsViewPanel owner;

	RemoveDocumentListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.onDeleteRequestedTable();
	}
}
