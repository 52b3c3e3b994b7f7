/*
 * Menu listener that copies documents as CSV without a header row.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the document as CSV without headers.
 */
class CopyDocumentCsvNoHeadersListener extends SelectionAdapter {
	final DocsViewPanel owner;

	CopyDocumentCsvNoHeadersListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// false leaves out the header row; the CSV listener with headers passes true.
		owner.copyDocumentsAsCsv(false);
	}
}
