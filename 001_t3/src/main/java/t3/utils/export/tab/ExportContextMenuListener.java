/*
 * Rebuilds the export tab's context menu every time it is shown, offering an edit item and a
 * remove item. Each item gets a small selection listener that reaches back through this object's
 * owner field to call the tab's edit or remove method. Both items depend on the current selection
 * of the tab's unit viewer.
 */
package t3.utils.export.tab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;

/**
 * Fires when the context menu is shown.
 */
class ExportContextMenuListener extends MenuAdapter {
	final ExportTab owner;
	final Menu contextMenu;

	ExportContextMenuListener(ExportTab owner, Menu contextMenu) {
		this.owner = owner;
		this.contextMenu = contextMenu;
	}


	@Override
	public void menuShown(MenuEvent e) {
		// clear menu
		for (MenuItem item : contextMenu.getItems()) {
			item.dispose();
		}

		// see if the selection is empty
		boolean emptySelection = owner.unitViewer.getStructuredSelection().isEmpty();

		// add edit menu option
		MenuItem editItem = new MenuItem(contextMenu, SWT.PUSH);
		editItem.setText("Edit selected units");
		editItem.addSelectionListener(new EditUnitsMenuListener(this));
		editItem.setAccelerator(SWT.CR);
		editItem.setImage(IconRegistry.getIcon(IconKey.Edit));
		// With an empty viewer selection both items are still shown, but disabled.
		editItem.setEnabled(!emptySelection);

		// add remove menu option
		MenuItem removeItem = new MenuItem(contextMenu, SWT.PUSH);
		removeItem.setText("Remove selected units");
		removeItem.addSelectionListener(new RemoveUnitsMenuListener(this));
		removeItem.setAccelerator(SWT.DEL);
		removeItem.setImage(IconRegistry.getIcon(IconKey.Delete));
		removeItem.setEnabled(!emptySelection);
	}
}
