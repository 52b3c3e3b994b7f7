package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds a field or value to the selected object ("Add Field/Value...").
 */
class AddFieldListener extends SelectionAdapter {
	final DocsViewPanel owner;

	AddFieldListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Same call as AddElementListener; this listener passes nothing that tells the two menu
		// items apart.
		owner.addFieldOrElement();
	}
}
