/*
 * Rebuilds the tree view's context menu each time it opens: every existing item is disposed, then
 * the panel fills the menu again.
 */
package app.utils.docsview;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

class DocumentMenuListener extends MenuAdapter {

	final DocsViewPanel owner;
	
	DocumentMenuListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void menuShown(MenuEvent e) {
		Menu menu = owner.viewHolder.getTreeView().getContextMenu();
		MenuItem[] items = menu.getItems();
		for (MenuItem item : items) {
			item.dispose();
		}
		owner.populateMenu(menu);
	}

	@Override
	public void menuHidden(MenuEvent e) {
		Menu menu = owner.viewHolder.getTreeView().getContextMenu();
		MenuItem[] items = menu.getItems();
		for (MenuItem item : items) {
			// On hiding, accelerators are cleared but the items stay until the next show disposes
			// them.
			item.setAccelerator(0);
		}
	}


}
