package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds a field to the documents, as a column of the table ("Add Field (Column)...").
 */
class AddColumnListener extends SelectionAdapter {
	/**
	 * The panel this menu action is forwarded to; it is set once, when the listener is made.
	 */
	final DocsViewPanel owner;

	AddColumnListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.addTableColumn();
	}
}
