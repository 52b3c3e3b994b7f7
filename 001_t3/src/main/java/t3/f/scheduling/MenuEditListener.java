/*
 * Runs scheduleSelected() on the tab, reached through the owning TaskMenuListener, whenever the
 * context menu's edit item is selected.
 */
package t3.f.scheduling;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MenuEditListener extends SelectionAdapter {

	final TaskMenuListener menuListener;

	MenuEditListener(TaskMenuListener menuListener) {
		this.menuListener = menuListener;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		menuListener.tab.scheduleSelected();
	}
}
