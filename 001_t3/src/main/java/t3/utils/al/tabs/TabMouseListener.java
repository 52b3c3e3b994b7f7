/*
 * Makes the tab pressed in a folder the active tab of its manager. A press that is not on a tab
 * changes nothing.
 */
package t3.utils.al.tabs;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;

import t3.utils.swt.dock.DockItem;
import t3.utils.swtutil.widgets.EditorContext;

/**
 * A click on a tab makes it the active tab of its manager.
 */
class TabMouseListener extends MouseAdapter {
	final DockManager manager;
	final EditorContext folder;

	TabMouseListener(DockManager manager, EditorContext folder) {
		this.manager = manager;
		this.folder = folder;
	}

	@Override
	public void mouseDown(MouseEvent e) {
		// Mouse coordinates are relative to the folder, so they go to getItem unchanged. A press
		// beside the tabs gives no DockItem.
		CTabItem item = folder.getItem(new Point(e.x, e.y));
		if (item instanceof DockItem) {
			manager.setActiveTab((DockItem) item);
		}
	}
}
