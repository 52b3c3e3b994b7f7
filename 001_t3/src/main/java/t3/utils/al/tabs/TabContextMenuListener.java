package t3.utils.al.tabs;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.swt.dock.DockItem;
import t3.utils.swtutil.widgets.EditorContext;

/**
 * The context menu of a tab: close it, the others or all, split the folder, or move the tab to
 * a window of its own.
 */
class TabContextMenuListener implements Listener {
	final DockManager manager;
	final EditorContext folder;

	TabContextMenuListener(DockManager manager, EditorContext folder) {
		this.manager = manager;
		this.folder = folder;
	}

	@Override
	public void handleEvent(Event event) {
		// The event position is in display coordinates, so it is mapped into the folder for the
		// hit test. The menu location below takes display coordinates unmapped.
		CTabItem item = folder.getItem(folder.toControl(new Point(event.x, event.y)));
		if (!(item instanceof DockItem)) {
			return;
		}
		DockItem tab = (DockItem) item;
		Menu menu = new Menu(folder);
		addItem(menu, "Close", () -> DockManager.closeTabs(new DockItem[] { tab }));
		// Every tab of this folder except the clicked one, collected when the item is chosen, not
		// when the menu opens.
		addItem(menu, "Close Other Tabs", () -> DockManager.closeTabs(
				Arrays.stream(folder.getAllTabs()).filter(t -> t != tab).toArray(DockItem[]::new)));
		addItem(menu, "Close All Tabs", () -> DockManager.closeTabs(folder.getAllTabs()));
		new MenuItem(menu, SWT.SEPARATOR);
		addItem(menu, "Split Horizontally", () -> manager.splitTab(tab, SWT.HORIZONTAL));
		addItem(menu, "Split Vertically", () -> manager.splitTab(tab, SWT.VERTICAL));
		// A null location leaves the new window's place to detachTab.
		addItem(menu, "Move to New Window", () -> manager.detachTab(tab, null));
		menu.setLocation(event.x, event.y);
		// shown once the press that asked for it is handled; shown during it, the release could
		// hide it at once (as after a charts tab had the focus)
		folder.getDisplay().asyncExec(() -> menu.setVisible(true));
		// Cancels the platform's own menu for this event, so only this menu appears.
		event.doit = false;
	}

	private static void addItem(Menu menu, String text, Runnable action) {
		MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
		menuItem.setText(text);
		menuItem.addListener(SWT.Selection, e -> action.run());
	}
}
