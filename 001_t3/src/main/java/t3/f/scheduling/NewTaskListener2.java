package t3.f.scheduling;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener that opens a new task on the given tab.
 */
class NewTaskListener2 extends SelectionAdapter {
	final CustomControl tab;
	NewTaskListener2(CustomControl tab) {
		this.tab = tab;
	}
	@Override
	public void widgetSelected(SelectionEvent e) {
		tab.newTask();
	}
}
