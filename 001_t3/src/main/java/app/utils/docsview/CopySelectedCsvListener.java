package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the selected documents as CSV with headers.
 */
class CopySelectedCsvListener extends SelectionAdapter {
	final DocsViewPanel owner;

	CopySelectedCsvListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Same call as CopyDocumentCsvListener; true asks for the header row.
		owner.copyDocumentsAsCsv(true);
	}
}
