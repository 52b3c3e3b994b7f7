package t3.eldanex.reschema;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

import app.utils.document.DocumentField;
import app.utils.gui.AcceleratorMenuItem;

/**
 * Enables the context menu items to match the current selection and the name editing state.
 */
class ContextMenuListener extends MenuAdapter {

	final ReschemaView owner;
	final AcceleratorMenuItem addItem;
	final AcceleratorMenuItem renameItem;
	final AcceleratorMenuItem deleteItem;

	ContextMenuListener(ReschemaView owner, AcceleratorMenuItem addItem, AcceleratorMenuItem renameItem, AcceleratorMenuItem deleteItem) {
		this.owner = owner;
		this.addItem = addItem;
		this.renameItem = renameItem;
		this.deleteItem = deleteItem;
	}

	@Override
	public void menuShown(final MenuEvent event) {
		IStructuredSelection sel = owner.sourceTree.getStructuredSelection();
		// Only the first selected element is checked. It must be a DocumentField.
		DocumentField item = (DocumentField) sel.getFirstElement();
		if (sel.isEmpty()) {
			// With nothing selected, only the add item stays on, because rename and delete need a
			// field.
			addItem.setEnabled(true);
			renameItem.setEnabled(false);
			deleteItem.setEnabled(false);
		}
		else if (owner.editingName) {
			// While a name edit is open, all three items are off.
			addItem.setEnabled(false);
			renameItem.setEnabled(false);
			deleteItem.setEnabled(false);
		}
		else {
			addItem.setEnabled(true);
			// only manually added fields can be edited or removed
			boolean manual = owner.manualFieldNames.contains(item.getPath());
			renameItem.setEnabled(manual);
			deleteItem.setEnabled(manual);
		}
	}
}
