/*
 * Passes a click on the add-collection tool item to the owning CollectionTreeComposite, which
 * prompts for a name.
 */
package t3.utils.export.sqlopts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddCollectionListener extends SelectionAdapter {
	final CollectionTreeComposite owner;

	AddCollectionListener(CollectionTreeComposite owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.addCollection();
	}
}
