package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes the selected fields from their documents ("Remove Fields...").
 */
class RemoveFieldsListener extends SelectionAdapter {
	final DocsViewPanel owner;

	RemoveFieldsListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Every selection event calls removeSelectedFields; the event's details are not used.
		owner.removeSelectedFields();
	}
}
