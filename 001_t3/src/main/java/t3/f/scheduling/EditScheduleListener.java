/*
 * Forwards every selection event to the tab's scheduleSelected(), which runs its own license,
 * selection and dialog checks.
 */
package t3.f.scheduling;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditScheduleListener extends SelectionAdapter {

	final ScheduledServerTasksTab tab;

	EditScheduleListener(ScheduledServerTasksTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		tab.scheduleSelected();
	}

}
