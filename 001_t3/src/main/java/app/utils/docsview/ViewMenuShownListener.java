/*
 * Updates the view menu's items each time it opens, from which view is on top: the column sizing
 * items are enabled only in the table view while isTreeViewAvailable is true, and key ordering and
 * type items only outside the JSON view.
 */
package app.utils.docsview;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.MenuItem;

class ViewMenuShownListener extends MenuAdapter {

	final DocsViewPanel owner;
	
	ViewMenuShownListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void menuShown(MenuEvent e) {
		boolean isActive = owner.isTableView();
		boolean hasFields = owner.isTreeViewAvailable();
		// without the flag the first table mode is forced and the choice is locked
		if (!hasFields) {
			owner.noAutoSizeItem.setSelection(true);
			owner.compactSizeItem.setSelection(false);
			owner.fullSizeItem.setSelection(false);
		}
		owner.noAutoSizeItem.setEnabled(isActive && hasFields);
		owner.compactSizeItem.setEnabled(isActive && hasFields);
		owner.fullSizeItem.setEnabled(isActive && hasFields);
	
		// The same JSON check enables the format items and disables the key and type items, so the
		// two groups are never enabled together.
		boolean active = owner.isJsonView();
		owner.alphaKeysItem.setEnabled(!active);
		owner.naturalKeysItem.setEnabled(!active);

		owner.shellFormatItem.setEnabled(active);
		owner.simpleFormatItem.setEnabled(active);
		owner.exportFormatItem.setEnabled(active);
		
		for (MenuItem item : owner.typeItems) {
			item.setEnabled(!active);
		}
	}

}
