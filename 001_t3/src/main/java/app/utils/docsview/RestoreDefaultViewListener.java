package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Restores the default columns of the table ("Restore Default View").
 */
class RestoreDefaultViewListener extends SelectionAdapter {
	final DocsViewPanel owner;

	RestoreDefaultViewListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Every selection event calls resetColumns; nothing from the event is used.
		owner.resetColumns();
	}
}
