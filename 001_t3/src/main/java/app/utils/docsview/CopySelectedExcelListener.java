/*
 * Menu handler that asks the owning panel to copy the selected documents for Excel, passing true
 * to include headers.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the selected documents for Excel with headers.
 */
class CopySelectedExcelListener extends SelectionAdapter {
	final DocsViewPanel owner;

	CopySelectedExcelListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.copyDocumentsForExcel(true);
	}
}
