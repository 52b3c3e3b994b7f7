/*
 * Adapts the panel to MenuVisibilityListener: a shown menu is filled by the panel, and on hiding
 * every item's accelerator is reset to zero while the items stay in place.
 */
package app.utils.docsview;

import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.listeners.MenuVisibilityListener;
class MenuEventHandler implements MenuVisibilityListener {
	final DocsViewPanel owner;

	MenuEventHandler(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void onMenuShown(Menu menu) {
		owner.populateMenu(menu);
	}

	@Override
	public void onMenuHidden(Menu menu) {
		final MenuItem[] items = menu.getItems();
		for (MenuItem item : items) {
			item.setAccelerator(0);
		}
	}
}
