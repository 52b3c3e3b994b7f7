package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Turns off auto-sizing of the table columns; a radio item also reports being deselected, which is ignored.
 */
class SizeNoneListener extends SelectionAdapter {
	final DocsViewPanel owner;

	SizeNoneListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Only the checked item acts, so switching between modes applies exactly one mode.
		if (owner.noAutoSizeItem.getSelection()) {
			owner.applySizeMode(SizeLimitMode.OFF);
		}
	}
}
