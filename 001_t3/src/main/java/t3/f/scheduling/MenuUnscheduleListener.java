/*
 * Runs unscheduleSelected() on the tab, reached through the owning TaskMenuListener, whenever the
 * context menu's unschedule item is selected.
 */
package t3.f.scheduling;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MenuUnscheduleListener extends SelectionAdapter {

	final TaskMenuListener menuListener;

	MenuUnscheduleListener(TaskMenuListener menuListener) {
		this.menuListener = menuListener;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		menuListener.tab.unscheduleSelected();
	}
}
