/*
 * Selection handler for removing an array element; it calls the same removeFocusedField as the
 * field remove action, so both share one path in the owner panel.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes the focused array element ("Remove Element...").
 */
class RemoveElementListener extends SelectionAdapter {
	final DocsViewPanel owner;

	RemoveElementListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.removeFocusedField();
	}
}
