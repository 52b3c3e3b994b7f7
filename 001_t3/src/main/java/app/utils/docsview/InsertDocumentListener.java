package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the insert dialog for a new document ("Insert Document...").
 */
class InsertDocumentListener extends SelectionAdapter {
	final DocsViewPanel owner;

	InsertDocumentListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The owner opens the dialog; this only forwards the click.
		owner.openInsertDialog();
	}
}
