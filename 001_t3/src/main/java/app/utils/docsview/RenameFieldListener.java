/*
 * Selection handler that passes the rename action to the owner panel's renameFocusedField, which
 * acts on the focused field.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Renames the focused field ("Rename Field...").
 */
class RenameFieldListener extends SelectionAdapter {
	final DocsViewPanel owner;

	RenameFieldListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.renameFocusedField();
	}
}
