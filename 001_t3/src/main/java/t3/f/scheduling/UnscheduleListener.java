/*
 * Forwards every selection event to the tab's unscheduleSelected(), which handles the confirmation
 * and the reload itself.
 */
package t3.f.scheduling;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UnscheduleListener extends SelectionAdapter {

	final ScheduledServerTasksTab tab;

	UnscheduleListener(ScheduledServerTasksTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		tab.unscheduleSelected();
	}

}
