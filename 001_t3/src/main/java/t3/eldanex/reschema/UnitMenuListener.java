/*
 * Rebuilds the unit list's context menu each time it opens, with edit and remove items that act on
 * the current selection and are enabled only while something is selected.
 */
package t3.eldanex.reschema;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;

class UnitMenuListener extends MenuAdapter {
	
	final Menu menu;
	final ReschemaEditor tab;
	
	UnitMenuListener(ReschemaEditor tab, Menu menu) {
		this.tab = tab;
		this.menu = menu;
	}
	
	@Override
	public void menuShown(MenuEvent e) {
		// The old items are disposed first because the same menu is refilled on every showing;
		// otherwise they would pile up.
		for (MenuItem item : menu.getItems()) item.dispose(); // clear old items
		IStructuredSelection selection = tab.unitViewer.getStructuredSelection();
		boolean hasSelection = ! selection.isEmpty();
		MenuItem item;
		item = new MenuItem(menu, SWT.PUSH );
		item.setText("Edit selected units");
        item.addSelectionListener(new EditUnitsSelectionListener(this));
        // SWT.CR shows Enter as the item's shortcut; the remove item's DEL matches
        // DeleteKeyListener.
        item.setAccelerator(SWT.CR);
        item.setImage(IconRegistry.getIcon(IconKey.Edit));
        item.setEnabled(hasSelection);
		item = new MenuItem(menu, SWT.PUSH );
		item.setText("Remove selected units");
        item.addSelectionListener(new RemoveUnitsSelectionListener(this));
        item.setAccelerator(SWT.DEL);
        item.setImage(IconRegistry.getIcon(IconKey.Delete));
        item.setEnabled(hasSelection);
	}
}
