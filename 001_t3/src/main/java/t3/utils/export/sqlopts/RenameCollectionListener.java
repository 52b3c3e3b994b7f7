/*
 * Passes a click on the rename-collection tool item to the owning CollectionTreeComposite, which
 * prompts for a new name.
 */
package t3.utils.export.sqlopts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RenameCollectionListener extends SelectionAdapter {
	final CollectionTreeComposite owner;

	RenameCollectionListener(CollectionTreeComposite owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.renameCollection();
	}
}
