/*
 * Selection handler for the compact auto-size radio item.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Auto-sizes the table columns up to the compact limit.
 */
class SizeCompactListener extends SelectionAdapter {
	final DocsViewPanel owner;

	SizeCompactListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// A radio item also fires when it is deselected, so the mode is applied only when this
		// item has become selected.
		if (owner.compactSizeItem.getSelection()) {
			owner.applySizeMode(SizeLimitMode.COMPACT);
		}
	}
}
