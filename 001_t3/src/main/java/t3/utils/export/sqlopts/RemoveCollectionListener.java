/*
 * Passes a click on the remove-collection tool item to the owning CollectionTreeComposite, which
 * acts on the selected node.
 */
package t3.utils.export.sqlopts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveCollectionListener extends SelectionAdapter {
	final CollectionTreeComposite owner;

	RemoveCollectionListener(CollectionTreeComposite owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.removeCollection();
	}
}
