/*
 * Selection handler that moves the owner panel to its next page; the paging itself is done by
 * goNextPage.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the next page of the results.
 */
class NextPageListener extends SelectionAdapter {
	final DocsViewPanel owner;

	NextPageListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.goNextPage();
	}
}
