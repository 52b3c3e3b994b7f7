package app.utils.connman;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

/**
 * Rebuilds the tree's context menu each time it is shown, so its entries match the selection.
 */
class MenuPopulateListener extends MenuAdapter {

	final ConnectionDialogBase dialog;
	final Menu menu;

	MenuPopulateListener(final ConnectionDialogBase dialog, final Menu menu) {
		this.dialog = dialog;
		this.menu = menu;
	}

	@Override
	public void menuShown(final MenuEvent event) {
		// Runs before each display of the menu. SWT keeps items from earlier displays, so
		// populateMenu has to replace them to avoid duplicates.
		dialog.populateMenu(menu);
	}
}
