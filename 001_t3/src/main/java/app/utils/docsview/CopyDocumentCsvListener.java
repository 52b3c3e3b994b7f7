/*
 * Menu listener that copies documents as CSV with a header row.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the document as CSV with headers.
 */
class CopyDocumentCsvListener extends SelectionAdapter {
	final DocsViewPanel owner;

	CopyDocumentCsvListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// true asks for headers; the no-headers listener passes false.
		owner.copyDocumentsAsCsv(true);
	}
}
