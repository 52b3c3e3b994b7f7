/*
 * Selection handler for the paste action; reading the clipboard and inserting are left to the
 * owner panel's pasteDocuments.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Pastes documents from the clipboard ("Paste Document(s)...").
 */
class PasteDocumentsListener extends SelectionAdapter {
	final DocsViewPanel owner;

	PasteDocumentsListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.pasteDocuments();
	}
}
