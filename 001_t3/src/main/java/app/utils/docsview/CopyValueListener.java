/*
 * Menu handler that, on each selection, passes FieldName.VALUE to the owning panel's copySelection
 * to copy the focused value.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the focused value ("Copy Value").
 */
class CopyValueListener extends SelectionAdapter {
	final DocsViewPanel owner;

	CopyValueListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.copySelection(FieldName.VALUE);
	}
}
