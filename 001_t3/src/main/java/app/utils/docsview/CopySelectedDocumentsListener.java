package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the selected documents as JSON ("Copy Selected Documents").
 */
class CopySelectedDocumentsListener extends SelectionAdapter {
	final DocsViewPanel owner;

	CopySelectedDocumentsListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Same call as CopyDocumentListener and CopySelectedDocsListener; the panel decides what
		// gets copied.
		owner.copyDocumentsToClipboard();
	}
}
