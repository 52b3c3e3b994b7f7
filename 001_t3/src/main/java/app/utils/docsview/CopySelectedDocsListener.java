package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the documents holding the selected items as JSON ("Copy Selected Documents").
 */
class CopySelectedDocsListener extends SelectionAdapter {
	final DocsViewPanel owner;

	CopySelectedDocsListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Same call as CopyDocumentListener and CopySelectedDocumentsListener; the panel decides
		// what gets copied.
		owner.copyDocumentsToClipboard();
	}
}
