/*
 * Selection handler that asks the owner panel for its previous page through goPrevPage.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the previous page of the results.
 */
class PrevPageListener extends SelectionAdapter {
	final DocsViewPanel owner;

	PrevPageListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.goPrevPage();
	}
}
