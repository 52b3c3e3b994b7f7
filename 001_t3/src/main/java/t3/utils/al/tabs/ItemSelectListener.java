package t3.utils.al.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.swt.dock.DockItem;

/**
 * Lets a {@link DockManager} know when another tab of a restored folder is selected.
 */
class ItemSelectListener extends SelectionAdapter {
	final DockManager manager;

	ItemSelectListener(DockManager manager) {
		this.manager = manager;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Items of other types, or no item at all, are ignored. Only DockItem tabs reach the
		// manager.
		if (e.item instanceof DockItem) {
			manager.onTabChanged((DockItem) e.item);
		}
	}
}
