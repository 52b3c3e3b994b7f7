/*
 * Forwards a button selection to the tab's newTask, the same call that the MOD1+N shortcut and the
 * context menu make.
 */
package t3.f.scheduling;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NewTaskButtonListener extends SelectionAdapter {
	final CustomControl tab;
	NewTaskButtonListener(CustomControl tab) {
		this.tab = tab;
	}
	@Override
	public void widgetSelected(SelectionEvent e) {
		tab.newTask();
	}
}
