/*
 * Menu listener that copies documents in the Excel format with a header row.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the document for Excel with headers.
 */
class CopyDocumentExcelListener extends SelectionAdapter {
	final DocsViewPanel owner;

	CopyDocumentExcelListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// true asks for headers; the no-headers listener passes false.
		owner.copyDocumentsForExcel(true);
	}
}
