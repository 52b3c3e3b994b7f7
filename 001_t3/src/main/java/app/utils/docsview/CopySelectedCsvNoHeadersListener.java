/*
 * Menu handler that asks the owning panel to copy the selected documents as CSV, passing false so
 * no header row is written.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the selected documents as CSV without headers.
 */
class CopySelectedCsvNoHeadersListener extends SelectionAdapter {
	final DocsViewPanel owner;

	CopySelectedCsvNoHeadersListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.copyDocumentsAsCsv(false);
	}
}
