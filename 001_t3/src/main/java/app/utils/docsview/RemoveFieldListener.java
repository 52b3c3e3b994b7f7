/*
 * Selection handler that removes the focused field through the owner panel's removeFocusedField,
 * the same call the element remove action uses.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes the focused field ("Remove Field...").
 */
class RemoveFieldListener extends SelectionAdapter {
	final DocsViewPanel owner;

	RemoveFieldListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.removeFocusedField();
	}
}
