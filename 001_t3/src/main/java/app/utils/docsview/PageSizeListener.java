package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A page size picked from the combo is committed like one typed and confirmed with Enter.
 */
class PageSizeListener extends SelectionAdapter {
	final DocsViewPanel owner;

	PageSizeListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Commits the new size first, so the showPage call below reads the updated pageSize; the
		// offset stays.
		owner.onPageSizeEdited();
		owner.showPage(owner.pageOffset, owner.pageSize);
	}
}
