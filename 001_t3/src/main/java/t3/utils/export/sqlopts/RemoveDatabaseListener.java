/*
 * Passes a click on the remove-database tool item to the owning CollectionTreeComposite, which
 * acts on the selected node.
 */
package t3.utils.export.sqlopts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveDatabaseListener extends SelectionAdapter {
	final CollectionTreeComposite owner;

	RemoveDatabaseListener(CollectionTreeComposite owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.removeDatabase();
	}
}
