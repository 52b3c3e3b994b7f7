/*
 * Passes a click on the add-database tool item to the owning CollectionTreeComposite, which
 * prompts under the selected connection.
 */
package t3.utils.export.sqlopts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddDatabaseListener extends SelectionAdapter {
	final CollectionTreeComposite owner;

	AddDatabaseListener(CollectionTreeComposite owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.addDatabase();
	}
}
