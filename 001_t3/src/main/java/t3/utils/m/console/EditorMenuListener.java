package t3.utils.m.console;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Rebuilds the editor's context menu each time it opens, so the items reflect the current state.
 */
class EditorMenuListener extends MenuAdapter {
	final ConsoleModel console;

	EditorMenuListener(ConsoleModel console) {
		this.console = console;
	}

	@Override
	public void menuShown(MenuEvent e) {
		Menu menu = console.getContextMenu();

		// Old items are disposed first, or each opening would append another copy of every item.
		for (MenuItem item : menu.getItems()) {
			item.dispose();
		}

		console.populateMenu(menu);
	}
}
