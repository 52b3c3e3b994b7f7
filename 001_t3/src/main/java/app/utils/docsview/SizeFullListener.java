/*
 * Selection handler for the full-values auto-size radio item.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Auto-sizes the table columns to their full values.
 */
class SizeFullListener extends SelectionAdapter {
	final DocsViewPanel owner;

	SizeFullListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Deselecting the radio item fires too; checking getSelection keeps that event from
		// switching the mode.
		if (owner.fullSizeItem.getSelection()) {
			owner.applySizeMode(SizeLimitMode.FULL_VALUES);
		}
	}
}
