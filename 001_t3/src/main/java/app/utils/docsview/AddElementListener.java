package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds an element to the selected array ("Add Element...").
 */
class AddElementListener extends SelectionAdapter {
	final DocsViewPanel owner;

	AddElementListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Same call as AddFieldListener; this listener passes nothing that tells the two menu
		// items apart.
		owner.addFieldOrElement();
	}
}
