/*
 * Menu listener that copies documents in the Excel format without a header row.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the document for Excel without headers.
 */
class CopyDocumentExcelNoHeadersListener extends SelectionAdapter {
	final DocsViewPanel owner;

	CopyDocumentExcelNoHeadersListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// false leaves out the header row; the Excel listener with headers passes true.
		owner.copyDocumentsForExcel(false);
	}
}
