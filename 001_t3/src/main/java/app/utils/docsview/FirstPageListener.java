/*
 * Selection handler that shows the page starting at offset zero while keeping the owner panel's
 * current page size.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the first page of the results.
 */
class FirstPageListener extends SelectionAdapter {
	final DocsViewPanel owner;

	FirstPageListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.showPage(0, owner.pageSize);
	}
}
