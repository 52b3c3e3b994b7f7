/*
 * Menu listener that copies the selected documents to the clipboard as JSON.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the selected document as JSON ("Copy Document").
 */
class CopyDocumentListener extends SelectionAdapter {
	final DocsViewPanel owner;

	CopyDocumentListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Takes no argument, unlike the CSV and Excel copy actions.
		owner.copyDocumentsToClipboard();
	}
}
