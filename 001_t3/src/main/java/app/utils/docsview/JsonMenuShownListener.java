/*
 * Fills the JSON view's context menu through the panel when it opens, without disposing existing
 * items first as the tree menu listener does.
 */
package app.utils.docsview;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

class JsonMenuShownListener extends MenuAdapter {

	final DocsViewPanel owner;
	
	JsonMenuShownListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void menuShown(MenuEvent e) {
		Menu menu = owner.viewHolder.getJsonView().getContextMenu();
		owner.populateMenu(menu);
	}
}
