package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Reloads the document of the selected node ("Refresh Document").
 */
class RefreshDocumentListener extends SelectionAdapter {
	final DocsViewPanel owner;

	RefreshDocumentListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The event's details are not read; every selection calls refreshDocument.
		owner.refreshDocument();
	}
}
