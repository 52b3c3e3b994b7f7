package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows or hides the embedded fields of the selected column.
 */
class ShowEmbeddedListener extends SelectionAdapter {
	final DocsViewPanel owner;

	ShowEmbeddedListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Every selection event calls expandAllFields; the event's details are not read.
		owner.expandAllFields();
	}
}
