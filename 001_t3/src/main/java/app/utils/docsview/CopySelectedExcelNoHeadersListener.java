/*
 * Menu handler that asks the owning panel to copy the selected documents for Excel, passing false
 * to leave out the header row.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the selected documents for Excel without headers.
 */
class CopySelectedExcelNoHeadersListener extends SelectionAdapter {
	final DocsViewPanel owner;

	CopySelectedExcelNoHeadersListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.copyDocumentsForExcel(false);
	}
}
