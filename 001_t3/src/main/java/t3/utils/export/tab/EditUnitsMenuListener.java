/*
 * Edits the tab's selected units when the context menu's edit item is chosen, reaching the tab
 * through the menu listener that created it.
 */
package t3.utils.export.tab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditUnitsMenuListener extends SelectionAdapter {

	final ExportContextMenuListener parentMenu;

	EditUnitsMenuListener(ExportContextMenuListener parent) {
		this.parentMenu = parent;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		parentMenu.owner.editSelectedUnits();
	}

}
