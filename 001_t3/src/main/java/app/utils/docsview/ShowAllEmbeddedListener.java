package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the embedded fields of all columns of the table.
 */
class ShowAllEmbeddedListener extends SelectionAdapter {
	final DocsViewPanel owner;

	ShowAllEmbeddedListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Every selection event calls showAllFields; the event's details are not read.
		owner.showAllFields();
	}
}
