package t3.eldanex.reschema;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

import app.utils.document.DocumentField;
import app.utils.gui.AcceleratorMenuItem;

/**
 * Enables the context menu items to match the current selection and the scanning state.
 */
class ContextMenuListener extends MenuAdapter {

	final ReschemaView owner;
	final AcceleratorMenuItem showItem;
	final AcceleratorMenuItem editItem;
	final AcceleratorMenuItem deleteItem;

	ContextMenuListener(ReschemaView owner, AcceleratorMenuItem showItem, AcceleratorMenuItem editItem, AcceleratorMenuItem deleteItem) {
		this.owner = owner;
		this.showItem = showItem;
		this.editItem = editItem;
		this.deleteItem = deleteItem;
	}

	@Override
	public void menuShown(final MenuEvent event) {
		IStructuredSelection sel = owner.sourceTree.getStructuredSelection();
		// Only the first selected element is checked. It must be a DocumentField.
		DocumentField item = (DocumentField) sel.getFirstElement();
		if (sel.isEmpty()) {
			// With nothing selected, only the show item stays on, because edit and delete need a
			// field.
			showItem.setEnabled(true);
			editItem.setEnabled(false);
			deleteItem.setEnabled(false);
		}
		else if (owner.scanning) {
			// While a name edit is open, all three items are off.
			showItem.setEnabled(false);
			editItem.setEnabled(false);
			deleteItem.setEnabled(false);
		}
		else {
			showItem.setEnabled(true);
			// only manually added fields can be edited or removed
			boolean manual = owner.manualFieldNames.contains(item.getPath());
			editItem.setEnabled(manual);
			deleteItem.setEnabled(manual);
		}
	}
}
